// Stand-in for the Tencent IM SDK (com.tencent.imsdk): profiles and friends of the current user.
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMCheckFriendResult;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendCheckInfo;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return INSTANCE;
    }

    private static <T> void success(final TIMValueCallBack<T> cb, final T value) {
        TIMClient.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(value);
            }
        });
    }

    private static <T> boolean notLoggedIn(final TIMValueCallBack<T> cb, TIMClient c) {
        if (c != null) return false;
        TIMClient.post(new Runnable() {
            @Override
            public void run() {
                cb.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            }
        });
        return true;
    }

    public void modifySelfProfile(HashMap<String, Object> params, final TIMCallBack cb) {
        TIMClient c = TIMManager.loggedIn();
        if (c == null) {
            TIMManager.error(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        c.modifyProfile(params);
        TIMClient.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onSuccess();
            }
        });
    }

    /** The profile as last set by that user, or null for a user unknown here. */
    public TIMUserProfile queryUserProfile(String identifier) {
        TIMClient c = TIMClient.find(identifier);
        return c == null ? null : c.profile;
    }

    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> cb) {
        // forceUpdate is ignored in this stub; the SDK uses it to choose between its local cache
        // and the server.
        if (notLoggedIn(cb, TIMManager.loggedIn())) return;
        List<TIMUserProfile> list = new ArrayList<>();
        for (String id : identifiers) list.add(TIMClient.get(id).profile);
        success(cb, list);
    }

    public List<TIMFriend> queryFriendList() {
        List<TIMFriend> list = new ArrayList<>();
        TIMClient c = TIMClient.current;
        if (c == null) return list;
        for (Map.Entry<String, String> e : c.friends.entrySet()) list.add(new TIMFriend(e.getKey(), e.getValue()));
        return list;
    }

    public void getFriendList(TIMValueCallBack<List<TIMFriend>> cb) {
        if (notLoggedIn(cb, TIMManager.loggedIn())) return;
        success(cb, queryFriendList());
    }

    /** Check type 2 (both ways) gives relations 0-3; type 1 gives 1 when this user added the other, else 0. */
    public void checkFriends(TIMFriendCheckInfo info, TIMValueCallBack<List<TIMCheckFriendResult>> cb) {
        TIMClient c = TIMManager.loggedIn();
        if (notLoggedIn(cb, c)) return;
        List<TIMCheckFriendResult> list = new ArrayList<>();
        for (String id : info.getUsers()) {
            int relation = c.relation(id);
            list.add(new TIMCheckFriendResult(id, info.getCheckType() == 2 ? relation : relation & 1));
        }
        success(cb, list);
    }

    public void addFriend(TIMFriendRequest request, TIMValueCallBack<TIMFriendResult> cb) {
        TIMClient c = TIMManager.loggedIn();
        if (notLoggedIn(cb, c)) return;
        String id = request.getIdentifier();
        TIMClient.get(id);
        // The friend is added at once and only on this user's side; in the IM service the other
        // user's add-friend setting can leave the request pending for approval.
        boolean added = c.addFriend(id);
        success(cb, added ? new TIMFriendResult(id, 0, "OK") : new TIMFriendResult(id, 30515, "already friends"));
    }

    /** Sets the remark (key Tag_SNS_IM_Remark) of one of the current user's friends. */
    public void modifyFriend(String identifier, HashMap<String, Object> values, final TIMCallBack cb) {
        TIMClient c = TIMManager.loggedIn();
        if (c == null) {
            TIMManager.error(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (!c.friends.containsKey(identifier)) {
            TIMManager.error(cb, 30001, identifier + " is not a friend");
            return;
        }
        Object remark = values.get("Tag_SNS_IM_Remark");
        if (remark != null) c.friends.put(identifier, String.valueOf(remark));
        TIMClient.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) cb.onSuccess();
            }
        });
    }
}
