// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.modules.chat.base): the chat screen's body:
// title bar, contact notice, message list over an SVGA background, and the input with a gift button.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opensource.svgaplayer.SVGAImageView;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.NoticeLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

public abstract class AbsChatLayout extends LinearLayout {
    private final TitleBarLayout titleBar;
    private final NoticeLayout noticeLayout;
    private final SVGAImageView messageBackGround;
    private final MessageLayout messageLayout;
    private final InputLayout inputLayout;
    private final TextView sendGiftView;
    private MessageListAdapter adapter;
    private ChatInfo chatInfo;
    private onMessageSendStateListener onMessageListener;

    public interface onMessageSendStateListener {
        void sendFailed(int code, String msg);

        void sendSuccess();

        void onMessageLoadComplete();
    }

    public AbsChatLayout(Context context) {
        this(context, null);
    }

    public AbsChatLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsChatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        titleBar = new TitleBarLayout(context);
        addView(titleBar);
        noticeLayout = new NoticeLayout(context);
        addView(noticeLayout);
        FrameLayout middle = new FrameLayout(context);
        messageBackGround = new SVGAImageView(context);
        middle.addView(messageBackGround, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        messageLayout = new MessageLayout(context);
        middle.addView(messageLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(middle, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bottom = new LinearLayout(context);
        inputLayout = new InputLayout(context);
        bottom.addView(inputLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendGiftView = new TextView(context);
        sendGiftView.setText("礼物");
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        sendGiftView.setPadding(pad, pad, pad, pad);
        bottom.addView(sendGiftView);
        addView(bottom);
    }

    public abstract C2CChatManagerKit getChatManager();

    /** Sets up the list and makes the input send through the chat manager. */
    public void initDefault() {
        // Only the list and the send path are set up here, and no load-more handler is attached;
        // in the public TUIKit, initDefault also hooks the list so that scrolling up loads older
        // messages.
        adapter = new MessageListAdapter();
        messageLayout.setAdapter(adapter);
        inputLayout.setMessageHandler(new InputLayout.MessageHandler() {
            @Override
            public void sendMessage(MessageInfo msg) {
                AbsChatLayout.this.sendMessage(msg, false);
            }
        });
    }

    public void setChatInfo(ChatInfo info) {
        chatInfo = info;
        titleBar.setTitle(info.getChatName(), ITitleBarLayout.POSITION.MIDDLE);
        getChatManager().setCurrentChatInfo(info);
        loadChatMessages(null);
    }

    /** null loads the chat afresh. */
    public void loadChatMessages(final MessageInfo lastMessage) {
        getChatManager().loadChatMessages(lastMessage, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (lastMessage == null && adapter != null) adapter.setDataSource((ChatProvider) data);
                if (onMessageListener != null) onMessageListener.onMessageLoadComplete();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastLongMessage(errMsg);
            }
        });
    }

    public void sendMessage(MessageInfo msg, boolean retry) {
        getChatManager().sendMessage(msg, retry, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                if (onMessageListener != null) onMessageListener.sendSuccess();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                if (onMessageListener != null) onMessageListener.sendFailed(errCode, errMsg);
            }
        });
    }

    public void exitChat() {
        AudioPlayer.getInstance().stopPlay();
        getChatManager().destroyChat();
    }

    public void setOnMessageListener(onMessageSendStateListener listener) {
        onMessageListener = listener;
    }

    public TitleBarLayout getTitleBar() {
        return titleBar;
    }

    public NoticeLayout getNoticeLayout() {
        return noticeLayout;
    }

    public SVGAImageView getMessageBackGround() {
        return messageBackGround;
    }

    public MessageLayout getMessageLayout() {
        return messageLayout;
    }

    public InputLayout getInputLayout() {
        return inputLayout;
    }

    public View getSendGiftView() {
        return sendGiftView;
    }
}
