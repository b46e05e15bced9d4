// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.modules.conversation): a list of conversations;
// a new list reaches the attached adapter.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationAdapter;
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationProvider;

import java.util.ArrayList;
import java.util.List;

public class ConversationProvider implements IConversationProvider {
    private List<ConversationInfo> data = new ArrayList<>();
    private IConversationAdapter adapter;

    @Override
    public List<ConversationInfo> getDataSource() {
        return data;
    }

    public void setDataSource(List<ConversationInfo> data) {
        this.data = data;
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void attachAdapter(IConversationAdapter adapter) {
        this.adapter = adapter;
    }
}
