// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.modules.chat.base): the messages of one
// C2C chat, oldest first; changes reach the attached list.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.qcloud.tim.uikit.modules.chat.interfaces.IChatProvider;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class ChatProvider implements IChatProvider {
    private final String chatId;
    private final List<MessageInfo> data = new ArrayList<>();
    private MessageListAdapter adapter;

    public ChatProvider(String chatId) {
        this.chatId = chatId;
    }

    public String getChatId() {
        return chatId;
    }

    @Override
    public List<MessageInfo> getDataSource() {
        return data;
    }

    @Override
    public void setAdapter(MessageListAdapter adapter) {
        this.adapter = adapter;
    }

    /** Adds info unless its IM message is listed already. */
    public void addMessage(MessageInfo info) {
        for (MessageInfo m : data) {
            if (m.getTimMessage() == info.getTimMessage()) return;
        }
        data.add(info);
        changed();
    }

    public void removeMessage(MessageInfo info) {
        data.remove(info);
        changed();
    }

    public void changed() {
        if (adapter != null) adapter.notifyDataChanged();
    }
}
