// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.modules.conversation): binds conversations to
// rows: avatar, title, last message and unread count.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationAdapter;
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationProvider;

import java.util.List;

public class ConversationListAdapter extends IConversationAdapter {
    private IConversationProvider provider;

    @Override
    public void setDataProvider(IConversationProvider provider) {
        this.provider = provider;
        if (provider != null) provider.attachAdapter(this);
        notifyDataSetChanged();
    }

    /** null until a provider is set. */
    public List<ConversationInfo> getConversationList() {
        return provider == null ? null : provider.getDataSource();
    }

    @Override
    public ConversationInfo getItem(int position) {
        return provider.getDataSource().get(position);
    }

    @Override
    public int getItemCount() {
        return provider == null ? 0 : provider.getDataSource().size();
    }

    private static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView title;
        final TextView message;
        final TextView unread;

        Holder(LinearLayout row, ImageView avatar, TextView title, TextView message, TextView unread) {
            super(row);
            this.avatar = avatar;
            this.title = title;
            this.message = message;
            this.unread = unread;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context c = parent.getContext();
        int unit = (int) (8 * c.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(c);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(unit * 2, unit, unit * 2, unit);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView avatar = new ImageView(c);
        row.addView(avatar, new LinearLayout.LayoutParams(unit * 6, unit * 6));
        LinearLayout texts = new LinearLayout(c);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(unit, 0, unit, 0);
        TextView title = new TextView(c);
        TextView message = new TextView(c);
        message.setSingleLine();
        texts.addView(title);
        texts.addView(message);
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView unread = new TextView(c);
        row.addView(unread);
        final ConversationListLayout list = parent instanceof ConversationListLayout ? (ConversationListLayout) parent : null;
        final Holder holder = new Holder(row, avatar, title, message, unread);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (list != null && list.getOnItemClickListener() != null && pos != RecyclerView.NO_POSITION)
                    list.getOnItemClickListener().onItemClick(v, pos, getItem(pos));
            }
        });
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (list != null && list.getOnItemHeadClickListener() != null && pos != RecyclerView.NO_POSITION)
                    list.getOnItemHeadClickListener().OnItemHeadClick(v, pos, getItem(pos));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        Holder h = (Holder) viewHolder;
        ConversationInfo info = getItem(position);
        Glide.with(h.avatar.getContext()).load(info.getIconUrl()).circleCrop().into(h.avatar);
        h.title.setText(info.getTitle());
        h.message.setText(info.getLastMessage() == null ? "" : String.valueOf(info.getLastMessage().getExtra()));
        h.unread.setText(info.getUnRead() > 99 ? "99+" : String.valueOf(info.getUnRead()));
        h.unread.setVisibility(info.getUnRead() > 0 ? View.VISIBLE : View.GONE);
    }
}
