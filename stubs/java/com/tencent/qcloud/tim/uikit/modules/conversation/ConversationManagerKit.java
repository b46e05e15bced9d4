// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.modules.conversation): the current user's
// conversations (pinned ones first, then the latest), kept current as the user sends and reads, deletion, and the
// unread total with its watchers.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.imsdk.TIMClient;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationManagerKit {
    private static ConversationManagerKit instance;
    private final List<MessageUnreadWatcher> watchers = new ArrayList<>();
    private final Set<String> tops = new HashSet<>();
    private int unreadTotal;
    /** The provider last handed out: its rows follow the user's own sends and reads (refreshConversations). */
    private ConversationProvider handedOut;

    public interface MessageUnreadWatcher {
        void updateUnread(int count);
    }

    public static ConversationManagerKit getInstance() {
        if (instance == null) instance = new ConversationManagerKit();
        return instance;
    }

    private ConversationManagerKit() {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                updateUnreadTotal();
            }
        });
    }

    private static TIMClient loggedIn() {
        TIMClient me = TIMClient.current();
        return me != null && me.isLoggedIn() ? me : null;
    }

    /** The callback (may be null) gets a new ConversationProvider. */
    public void loadConversation(final IUIKitCallBack callback) {
        TIMClient me = loggedIn();
        if (me == null) {
            if (callback != null) TIMClient.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError("ConversationManagerKit", 6014, "not logged in");
                }
            });
            return;
        }
        List<ConversationInfo> pinned = new ArrayList<>();
        List<ConversationInfo> others = new ArrayList<>();
        for (String peer : me.getConversationIds()) {
            ConversationInfo info = new ConversationInfo();
            info.setId(peer);
            TIMUserProfile profile = TIMFriendshipManager.getInstance().queryUserProfile(peer);
            String remark = me.getRemark(peer);
            String nick = profile == null ? "" : profile.getNickName();
            info.setTitle(remark != null && !remark.isEmpty() ? remark : nick != null && !nick.isEmpty() ? nick : peer);
            info.setIconUrl(profile == null ? null : profile.getFaceUrl());
            info.setUnRead(me.getUnread(peer));
            List<V2TIMMessage> messages = me.getMessages(peer);
            info.setLastMessage(new MessageInfo(messages.get(messages.size() - 1)));
            info.setTop(tops.contains(peer));
            (info.isTop() ? pinned : others).add(info);
        }
        pinned.addAll(others);
        final ConversationProvider provider = new ConversationProvider();
        provider.setDataSource(pinned);
        updateUnreadTotal();
        if (callback == null) return;
        handedOut = provider;
        TIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(provider);
            }
        });
    }

    /**
     * After the current user sends a message or reads a chat: the rows of the provider last handed out take
     * their conversation's last message and unread count, as when the IM reports a conversation change.
     */
    public void refreshConversations() {
        updateUnreadTotal();
        final TIMClient me = loggedIn();
        final ConversationProvider provider = handedOut;
        if (me == null || provider == null) return;
        TIMClient.post(new Runnable() {
            @Override
            public void run() {
                for (ConversationInfo info : provider.getDataSource()) {
                    List<V2TIMMessage> messages = me.getMessages(info.getId());
                    if (messages.isEmpty()) continue;
                    info.setUnRead(me.getUnread(info.getId()));
                    info.setLastMessage(new MessageInfo(messages.get(messages.size() - 1)));
                }
                provider.setDataSource(provider.getDataSource());
            }
        });
    }

    /** Pins (or unpins) the conversation with id at the top of later loads. */
    public void setConversationTop(String id, boolean top) {
        if (top) tops.add(id);
        else tops.remove(id);
    }

    public void deleteConversation(String id, boolean isGroup) {
        TIMClient me = TIMClient.current();
        if (me != null) me.deleteConversation(id);
        updateUnreadTotal();
    }

    /** The watcher hears the current total at once and every change after. */
    public void addUnreadWatcher(MessageUnreadWatcher watcher) {
        if (!watchers.contains(watcher)) watchers.add(watcher);
        watcher.updateUnread(unreadTotal);
    }

    public void removeUnreadWatcher(MessageUnreadWatcher watcher) {
        watchers.remove(watcher);
    }

    /** Recounts the current user's unread messages and tells the watchers. */
    public void updateUnreadTotal() {
        TIMClient me = loggedIn();
        unreadTotal = me == null ? 0 : me.getUnreadTotal();
        for (MessageUnreadWatcher w : new ArrayList<>(watchers)) w.updateUnread(unreadTotal);
    }
}
