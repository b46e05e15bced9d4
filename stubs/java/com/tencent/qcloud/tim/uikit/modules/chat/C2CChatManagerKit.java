// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.modules.chat): the current C2C chat of the
// current user: loads its messages (marking them read), sends into it, and adds the peer's new messages as they come.
package com.tencent.qcloud.tim.uikit.modules.chat;

import com.tencent.imsdk.TIMClient;
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMMessageReceipt;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.List;

public class C2CChatManagerKit {
    private static final String MODULE = "C2CChatManagerKit";
    private static C2CChatManagerKit instance;
    private ChatInfo chatInfo;
    private ChatProvider provider;

    public static C2CChatManagerKit getInstance() {
        if (instance == null) instance = new C2CChatManagerKit();
        return instance;
    }

    private C2CChatManagerKit() {
        V2TIMManager.getMessageManager().addAdvancedMsgListener(new V2TIMAdvancedMsgListener() {
            @Override
            public void onRecvNewMessage(V2TIMMessage msg) {
                TIMClient me = loggedIn();
                if (me == null || provider == null || !provider.getChatId().equals(msg.getUserID())) return;
                provider.addMessage(new MessageInfo(msg));
                me.markRead(msg.getUserID());
                ConversationManagerKit.getInstance().refreshConversations();
            }

            @Override
            public void onRecvC2CReadReceipt(List<V2TIMMessageReceipt> receiptList) {
                if (provider != null) provider.changed();
            }
        });
    }

    private static TIMClient loggedIn() {
        TIMClient me = TIMClient.current();
        return me != null && me.isLoggedIn() ? me : null;
    }

    private static void post(final IUIKitCallBack cb, final Object data, final int code, final String msg) {
        if (cb == null) return;
        TIMClient.post(new Runnable() {
            @Override
            public void run() {
                if (code == 0) cb.onSuccess(data);
                else cb.onError(MODULE, code, msg);
            }
        });
    }

    public void setCurrentChatInfo(ChatInfo info) {
        chatInfo = info;
    }

    /** With lastMessage null, loads the whole chat and marks it read; the callback gets its ChatProvider. */
    public void loadChatMessages(MessageInfo lastMessage, IUIKitCallBack callback) {
        TIMClient me = loggedIn();
        if (me == null) {
            post(callback, null, 6014, "not logged in");
            return;
        }
        if (chatInfo == null || chatInfo.getId() == null) {
            post(callback, null, 6017, "no current chat");
            return;
        }
        String peer = chatInfo.getId();
        // The chat loads whole, and a non-null lastMessage only skips the reload; the public
        // TUIKit instead fetches history page by page, with lastMessage marking where the next
        // older page starts.
        if (lastMessage == null || provider == null || !provider.getChatId().equals(peer)) {
            provider = new ChatProvider(peer);
            for (V2TIMMessage m : me.getMessages(peer)) provider.addMessage(new MessageInfo(m));
            me.markRead(peer);
            ConversationManagerKit.getInstance().refreshConversations();
        }
        post(callback, provider, 0, null);
    }

    /** Sends to the current chat's peer; the message joins the loaded chat. */
    public void sendMessage(MessageInfo message, boolean retry, IUIKitCallBack callback) {
        TIMClient me = loggedIn();
        if (me == null) {
            post(callback, null, 6014, "not logged in");
            return;
        }
        if (chatInfo == null || chatInfo.getId() == null) {
            post(callback, null, 6017, "no current chat");
            return;
        }
        String peer = chatInfo.getId();
        int refused = me.checkSend(peer, message.getTimMessage());
        if (refused != 0) {
            post(callback, null, refused, "refused by the app server");
            return;
        }
        // The retry flag is ignored here, and a refused message never joins the list; the public
        // TUIKit lists a message as sending first, marks it failed on error, and uses retry to
        // resend that entry.
        me.send(message.getTimMessage(), peer);
        if (provider != null && provider.getChatId().equals(peer)) provider.addMessage(message);
        ConversationManagerKit.getInstance().refreshConversations();
        post(callback, message, 0, null);
    }

    public void deleteMessage(MessageInfo message) {
        TIMClient me = TIMClient.current();
        if (me != null && message.getTimMessage().getUserID() != null) me.deleteMessage(message.getTimMessage().getUserID(), message.getTimMessage());
        if (provider != null) provider.removeMessage(message);
    }

    /** Leaves the chat: its messages are no longer tracked. */
    public void destroyChat() {
        chatInfo = null;
        provider = null;
    }
}
