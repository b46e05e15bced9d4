// Stand-in for the Tencent IM SDK (com.tencent.imsdk): login state of the current user of the in-process IM.
package com.tencent.imsdk;

public class TIMManager {
    static final int ERR_NOT_LOGGED_IN = 6014;
    private static final TIMManager INSTANCE = new TIMManager();

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** Makes identifier the current user (logging out the previous one); online once the callback runs. */
    public void login(String identifier, String userSig, final TIMCallBack cb) {
        TIMClient old = TIMClient.current;
        if (old != null && !old.userId.equals(identifier)) old.logout();
        final TIMClient c = TIMClient.get(identifier);
        TIMClient.current = c;
        c.userSig = userSig;
        c.status = TIMClient.STATUS_LOGINING;
        TIMClient.post(new Runnable() {
            @Override
            public void run() {
                if (TIMClient.current != c || c.status != TIMClient.STATUS_LOGINING) {
                    if (cb != null) cb.onError(6208, "login superseded");
                    return;
                }
                c.status = TIMClient.STATUS_LOGINED;
                if (cb != null) cb.onSuccess();
            }
        });
    }

    /** Logs in again with the UserSig of this user's last login in this process. */
    public void autoLogin(String identifier, final TIMCallBack cb) {
        TIMClient c = TIMClient.find(identifier);
        if (c == null || c.userSig == null) {
            error(cb, 6206, "no saved UserSig for " + identifier);
            return;
        }
        login(identifier, c.userSig, cb);
    }

    public void logout(final TIMCallBack cb) {
        TIMClient c = TIMClient.current;
        if (c != null) c.logout();
        TIMClient.current = null;
        if (cb != null) TIMClient.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess();
            }
        });
    }

    /** 1 logged in, 2 logging in, 3 logged out. */
    public int getLoginStatus() {
        TIMClient c = TIMClient.current;
        return c == null ? TIMClient.STATUS_LOGOUT : c.status;
    }

    public String getLoginUser() {
        TIMClient c = TIMClient.current;
        return c == null ? "" : c.userId;
    }

    /** v4 message listeners are never kept (see TIMMessageListener). */
    public void removeMessageListener(TIMMessageListener listener) {
    }

    public void setOfflinePushToken(TIMOfflinePushToken token, final TIMCallBack cb) {
        TIMClient c = loggedIn();
        if (c == null) {
            error(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        c.pushToken = token;
        TIMClient.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onSuccess();
            }
        });
    }

    /** The current client if it is logged in, else null. */
    static TIMClient loggedIn() {
        TIMClient c = TIMClient.current;
        return c != null && c.isLoggedIn() ? c : null;
    }

    static void error(final TIMCallBack cb, final int code, final String desc) {
        if (cb != null) TIMClient.post(new Runnable() {
            @Override
            public void run() {
                cb.onError(code, desc);
            }
        });
    }
}
