// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.modules.chat.layout.message): the list of
// a chat's messages, with its bubbles, avatar radius, click listener and custom-message drawer.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

public class MessageLayout extends RecyclerView {
    private int avatarRadius;
    private Drawable leftBubble;
    private Drawable rightBubble;
    private OnItemClickListener onItemClickListener;
    private IOnCustomMessageDrawListener onCustomMessageDrawListener;

    public MessageLayout(Context context) {
        this(context, null);
    }

    public MessageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context));
    }

    public interface OnItemClickListener {
        void onMessageLongClick(View view, int position, MessageInfo messageInfo);

        void onUserIconClick(View view, int position, MessageInfo messageInfo);
    }

    private void redraw() {
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }

    public void scrollToEnd() {
        if (getAdapter() != null && getAdapter().getItemCount() > 0) scrollToPosition(getAdapter().getItemCount() - 1);
    }

    public int getAvatarRadius() {
        return avatarRadius;
    }

    public void setAvatarRadius(int radius) {
        avatarRadius = radius;
        redraw();
    }

    public Drawable getLeftBubble() {
        return leftBubble;
    }

    /** The bubble of the peer's messages; null for none. */
    public void setLeftBubble(Drawable bubble) {
        leftBubble = bubble;
        redraw();
    }

    public Drawable getRightBubble() {
        return rightBubble;
    }

    /** The bubble of the user's own messages; null for none. */
    public void setRightBubble(Drawable bubble) {
        rightBubble = bubble;
        redraw();
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public IOnCustomMessageDrawListener getOnCustomMessageDrawListener() {
        return onCustomMessageDrawListener;
    }

    public void setOnCustomMessageDrawListener(IOnCustomMessageDrawListener listener) {
        onCustomMessageDrawListener = listener;
        redraw();
    }

    /** A menu at view: copy (text messages) and delete. */
    public void showItemPopMenu(int index, final MessageInfo info, View view) {
        // Only copy and delete are offered here; the public TUIKit menu also lets users revoke
        // their own sent messages.
        if (info == null || view == null) return;
        PopupMenu menu = new PopupMenu(getContext(), view);
        final boolean text = info.getTimMessage().getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        if (text) menu.getMenu().add(0, 1, 0, "复制");
        menu.getMenu().add(0, 2, 1, "删除");
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("message", String.valueOf(info.getExtra())));
                } else {
                    C2CChatManagerKit.getInstance().deleteMessage(info);
                }
                return true;
            }
        });
        menu.show();
    }
}
