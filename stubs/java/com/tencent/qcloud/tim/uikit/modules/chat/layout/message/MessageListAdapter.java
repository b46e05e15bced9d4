// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.modules.chat.layout.message): binds a chat's
// messages to rows: the sender's avatar and a bubble with the text, image, sound or custom content.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.modules.chat.interfaces.IChatProvider;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private IChatProvider provider;
    private MessageLayout layout;

    public void setDataSource(IChatProvider provider) {
        this.provider = provider;
        if (provider != null) provider.setAdapter(this);
        notifyDataChanged();
    }

    /** Redraws the list and shows its newest message. */
    public void notifyDataChanged() {
        notifyDataSetChanged();
        if (layout != null) layout.scrollToEnd();
    }

    public MessageInfo getItem(int position) {
        return provider.getDataSource().get(position);
    }

    @Override
    public int getItemCount() {
        return provider == null ? 0 : provider.getDataSource().size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        if (recyclerView instanceof MessageLayout) layout = (MessageLayout) recyclerView;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(frame) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FrameLayout frame = (FrameLayout) holder.itemView;
        frame.removeAllViews();
        frame.addView(new Row(frame.getContext(), getItem(position), position));
    }

    private int dp(Context context, int v) {
        return (int) (v * context.getResources().getDisplayMetrics().density);
    }

    /** One message: avatar and bubble side by side, the user's own on the right. */
    private class Row extends RelativeLayout implements ICustomMessageViewGroup {
        private final RelativeLayout content;
        private boolean drawn;

        Row(Context context, final MessageInfo info, final int position) {
            super(context);
            int pad = dp(context, 8);
            setPadding(pad, pad, pad, pad);
            LinearLayout line = new LinearLayout(context);
            line.setGravity(info.isSelf() ? Gravity.END : Gravity.START);
            ImageView avatar = new ImageView(context);
            TIMUserProfile profile = TIMFriendshipManager.getInstance().queryUserProfile(info.getFromUser());
            Glide.with(context).load(profile == null ? null : profile.getFaceUrl())
                    .transform(new RoundedCorners(Math.max(1, layout == null ? 1 : layout.getAvatarRadius())))
                    .into(avatar);
            content = new RelativeLayout(context);
            content.setPadding(pad, pad, pad, pad);
            Drawable bubble = layout == null ? null : info.isSelf() ? layout.getRightBubble() : layout.getLeftBubble();
            if (bubble != null && bubble.getConstantState() != null) content.setBackground(bubble.getConstantState().newDrawable());
            LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40));
            LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            contentParams.setMargins(pad, 0, pad, 0);
            if (info.isSelf()) {
                if (info.getTimMessage().getMsgID() != null && TUIKit.getConfigs().getGeneralConfig().isShowRead()) {
                    TextView state = new TextView(context);
                    state.setText(info.isPeerRead() ? "已读" : "未读");
                    line.addView(state);
                }
                line.addView(content, contentParams);
                line.addView(avatar, avatarParams);
            } else {
                line.addView(avatar, avatarParams);
                line.addView(content, contentParams);
            }
            addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            avatar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (layout != null && layout.getOnItemClickListener() != null)
                        layout.getOnItemClickListener().onUserIconClick(v, position, info);
                }
            });
            content.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (layout == null || layout.getOnItemClickListener() == null) return false;
                    layout.getOnItemClickListener().onMessageLongClick(v, position, info);
                    return true;
                }
            });
            fill(context, info);
        }

        /** A custom message that the app's draw listener adds no view for shows its description as text. */
        private void fill(Context context, MessageInfo info) {
            final V2TIMMessage msg = info.getTimMessage();
            if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE) {
                ImageView image = new ImageView(context);
                image.setAdjustViewBounds(true);
                image.setMaxWidth(dp(context, 160));
                image.setMaxHeight(dp(context, 160));
                Glide.with(context).load(msg.getImageElem().getPath()).into(image);
                content.addView(image);
                return;
            }
            if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM && layout != null
                    && layout.getOnCustomMessageDrawListener() != null) {
                layout.getOnCustomMessageDrawListener().onDraw(this, info);
                if (drawn) return;
            }
            TextView text = new TextView(context);
            text.setText(String.valueOf(info.getExtra()));
            // Only images get their own view here, and video, file and other kinds show as text;
            // the public TUIKit draws video thumbnails and file entries.
            if (msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_SOUND) {
                text.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AudioPlayer.getInstance().startPlay(msg.getSoundElem().getPath());
                    }
                });
            }
            content.addView(text);
        }

        @Override
        public void addMessageItemView(View view) {
            drawn = true;
            removeAllViews();
            addView(view);
        }

        @Override
        public void addMessageContentView(View view) {
            drawn = true;
            content.addView(view);
        }
    }
}
