// Stand-in for the Tencent IM service (no class of the SDK): one user's client of the in-process IM.
// All clients live in one static registry; TIMManager/V2TIMManager act as the current client, and a
// test plays a peer through TIMClient.get(peerId): login(), send(...), markRead(...).
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TIMClient {
    public static final int STATUS_LOGINED = 1;
    public static final int STATUS_LOGINING = 2;
    public static final int STATUS_LOGOUT = 3;

    private static final Map<String, TIMClient> CLIENTS = new HashMap<>();
    /** Listeners added through V2TIMManager: they follow whichever user is the current one. */
    private static final List<V2TIMAdvancedMsgListener> CURRENT_LISTENERS = new ArrayList<>();
    static TIMClient current;
    private static BeforeSend beforeSend;
    private static Handler main;
    private static long lastSeq;

    public final String userId;
    final TIMUserProfile profile;
    /** Friend id -> remark. Friendship is one-way: it lists whom this user added. */
    final Map<String, String> friends = new LinkedHashMap<>();
    private final Map<String, List<V2TIMMessage>> conversations = new LinkedHashMap<>();
    int status = STATUS_LOGOUT;
    String userSig;
    TIMOfflinePushToken pushToken;

    private TIMClient(String userId) {
        this.userId = userId;
        this.profile = new TIMUserProfile(userId);
    }

    public static synchronized TIMClient get(String userId) {
        TIMClient c = CLIENTS.get(userId);
        if (c == null) {
            c = new TIMClient(userId);
            CLIENTS.put(userId, c);
        }
        return c;
    }

    static synchronized TIMClient find(String userId) {
        return CLIENTS.get(userId);
    }

    /** The client of the TIMManager/V2TIMManager singletons, or null before the first login. */
    public static TIMClient current() {
        return current;
    }

    /** The app server's callback before a C2C message goes out (as the IM's server callback calls it). */
    public interface BeforeSend {
        /** 0 lets the message from "from" to "to" through; else the error code the sender gets. */
        int check(String from, String to, V2TIMMessage msg);
    }

    public static void setBeforeSend(BeforeSend check) {
        beforeSend = check;
    }

    /** The app server's answer for a message from this user to "to": 0 or an error code. */
    public int checkSend(String to, V2TIMMessage msg) {
        return beforeSend == null ? 0 : beforeSend.check(userId, to, msg);
    }

    public static void addCurrentUserListener(V2TIMAdvancedMsgListener l) {
        if (!CURRENT_LISTENERS.contains(l)) CURRENT_LISTENERS.add(l);
    }

    public static void removeCurrentUserListener(V2TIMAdvancedMsgListener l) {
        CURRENT_LISTENERS.remove(l);
    }

    /** Runs r on the main thread later, as the SDK delivers its callbacks. */
    public static void post(Runnable r) {
        if (main == null) main = new Handler(Looper.getMainLooper());
        main.post(r);
    }

    /** Puts this client online without making it the current user (a second user in the same process). */
    public void login() {
        status = STATUS_LOGINED;
    }

    public void logout() {
        status = STATUS_LOGOUT;
    }

    public boolean isLoggedIn() {
        return status == STATUS_LOGINED;
    }

    private List<V2TIMMessage> conversation(String peerId) {
        List<V2TIMMessage> list = conversations.get(peerId);
        if (list == null) {
            list = new ArrayList<>();
            conversations.put(peerId, list);
        }
        return list;
    }

    /**
     * Sends msg from this user to the user "to": msg becomes this user's copy (self, read), and a
     * copy lands in the receiver's inbox, unread, reaching the app's listeners if the receiver is the current user and online.
     */
    public V2TIMMessage send(V2TIMMessage msg, String to) {
        List<V2TIMMessage> mine = conversation(to);
        mine.remove(msg);
        long seq;
        synchronized (TIMClient.class) {
            seq = ++lastSeq;
        }
        msg.stamp(userId + "-" + seq, userId, to, System.currentTimeMillis() / 1000, seq);
        mine.add(msg);
        TIMClient peer = get(to);
        final V2TIMMessage in = msg.copyFor(userId);
        peer.conversation(userId).add(in);
        peer.deliver(new Delivery() {
            @Override
            public void to(V2TIMAdvancedMsgListener l) {
                l.onRecvNewMessage(in);
            }
        });
        return msg;
    }

    /** Marks the peer's messages read; the peer's copies of them become peer-read and the peer gets a receipt. */
    public void markRead(String peerId) {
        boolean changed = false;
        for (V2TIMMessage m : conversation(peerId)) {
            if (!m.isSelf() && !m.isRead()) {
                m.setRead(true);
                changed = true;
            }
        }
        if (!changed) return;
        TIMClient peer = get(peerId);
        for (V2TIMMessage m : peer.conversation(userId)) {
            if (m.isSelf()) m.setPeerRead(true);
        }
        final List<V2TIMMessageReceipt> receipts =
                Collections.singletonList(new V2TIMMessageReceipt(userId, System.currentTimeMillis() / 1000));
        peer.deliver(new Delivery() {
            @Override
            public void to(V2TIMAdvancedMsgListener l) {
                l.onRecvC2CReadReceipt(new ArrayList<>(receipts));
            }
        });
    }

    private interface Delivery {
        void to(V2TIMAdvancedMsgListener l);
    }

    private void deliver(final Delivery d) {
        if (!isLoggedIn() || this != current) return;
        final List<V2TIMAdvancedMsgListener> targets = new ArrayList<>(CURRENT_LISTENERS);
        post(new Runnable() {
            @Override
            public void run() {
                for (V2TIMAdvancedMsgListener l : targets) d.to(l);
            }
        });
    }

    public List<V2TIMMessage> getMessages(String peerId) {
        return new ArrayList<>(conversation(peerId));
    }

    public void deleteMessage(String peerId, V2TIMMessage msg) {
        conversation(peerId).remove(msg);
    }

    /** Peer ids of the conversations that hold messages, the latest first. */
    public List<String> getConversationIds() {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, List<V2TIMMessage>> e : conversations.entrySet()) {
            if (!e.getValue().isEmpty()) ids.add(e.getKey());
        }
        Collections.sort(ids, (a, b) -> Long.compare(lastSeq(b), lastSeq(a)));
        return ids;
    }

    private long lastSeq(String peerId) {
        List<V2TIMMessage> list = conversation(peerId);
        return list.isEmpty() ? 0 : list.get(list.size() - 1).getSeq();
    }

    public void deleteConversation(String peerId) {
        conversations.remove(peerId);
    }

    public int getUnread(String peerId) {
        int n = 0;
        for (V2TIMMessage m : conversation(peerId)) {
            if (!m.isSelf() && !m.isRead()) n++;
        }
        return n;
    }

    public int getUnreadTotal() {
        int n = 0;
        for (String id : new ArrayList<>(conversations.keySet())) n += getUnread(id);
        return n;
    }

    /** Sets profile fields by their Tag_Profile_IM_* keys; Tag_Profile_Custom_* keys go to the custom info. */
    public void modifyProfile(Map<String, Object> params) {
        for (Map.Entry<String, Object> e : params.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if ("Tag_Profile_IM_Nick".equals(key)) profile.nickName = String.valueOf(v);
            else if ("Tag_Profile_IM_Image".equals(key)) profile.faceUrl = String.valueOf(v);
            else if ("Tag_Profile_IM_SelfSignature".equals(key)) profile.selfSignature = String.valueOf(v);
            else if ("Tag_Profile_IM_Gender".equals(key)) profile.gender = ((Number) v).intValue();
            else if (key != null && key.startsWith("Tag_Profile_Custom_"))
                profile.customInfo.put(key, String.valueOf(v).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Adds friendId to this user's friends; false if it was there already. */
    public boolean addFriend(String friendId) {
        if (friends.containsKey(friendId)) return false;
        friends.put(friendId, "");
        return true;
    }

    public String getRemark(String friendId) {
        return friends.get(friendId);
    }

    /** 0 no relation, 1 this user added the other, 2 the other added this user, 3 both. */
    int relation(String otherId) {
        TIMClient other = find(otherId);
        boolean mine = friends.containsKey(otherId);
        boolean theirs = other != null && other.friends.containsKey(userId);
        return (mine ? 1 : 0) + (theirs ? 2 : 0);
    }
}
