// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.modules.chat.layout.input): the chat input:
// a text box with a send button, and video call, audio call, photo, voice and camera actions. The app's VideoAudioHandler checks
// each send before it goes out.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.ResultCallback;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil;

public class InputLayout extends LinearLayout {
    private final EditText input;
    private final LinearLayout actions;
    private MessageHandler messageHandler;
    private VideoAudioHandler videoAudioHandler;
    private boolean sendFileDisabled;

    public interface MessageHandler {
        void sendMessage(MessageInfo msg);
    }

    /** The fork's hooks: calls, voice and more-actions ask the app first; onMessageSend settles each text send. */
    public interface VideoAudioHandler {
        void onVideoTalk();

        void onAudioTalk();

        boolean onVoiceTalk();

        boolean onMoreTalk(int index);

        void onMessageSend(String content, ResultCallback<Void> callback);
    }

    public InputLayout(Context context) {
        this(context, null);
    }

    public InputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout line = new LinearLayout(context);
        input = new EditText(context);
        line.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        line.addView(button(context, "发送", new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        }));
        addView(line);
        actions = new LinearLayout(context);
        actions.addView(button(context, "视频", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoAudioHandler != null) videoAudioHandler.onVideoTalk();
            }
        }));
        actions.addView(button(context, "语音通话", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoAudioHandler != null) videoAudioHandler.onAudioTalk();
            }
        }));
        actions.addView(button(context, "图片", new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of onMoreTalk is ignored and no picker opens here, so this action
                // sends nothing; the public TUIKit opens the system gallery for it.
                if (videoAudioHandler != null) videoAudioHandler.onMoreTalk(0);
            }
        }));
        actions.addView(button(context, "语音", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoAudioHandler == null || videoAudioHandler.onVoiceTalk()) sendRecorded("voice.amr", 1);
            }
        }));
        actions.addView(button(context, "拍摄", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoAudioHandler == null || videoAudioHandler.onMoreTalk(1)) sendRecorded("photo.jpg", 0);
            }
        }));
        addView(actions);
    }

    /** The microphone and camera are devices: a recording (duration > 0) or a photo is an empty file sent as one. */
    private void sendRecorded(String name, int duration) {
        // The public TUIKit instead records from the microphone and sends the real length, and
        // opens a camera screen for photos and video.
        File file = new File(getContext().getCacheDir(), System.currentTimeMillis() + name);
        try {
            new FileOutputStream(file).close();
        } catch (IOException e) {
            return;
        }
        if (messageHandler == null) return;
        messageHandler.sendMessage(duration > 0
                ? new MessageInfo(V2TIMManager.getMessageManager().createSoundMessage(file.getPath(), duration))
                : MessageInfoUtil.buildImageMessage(Uri.fromFile(file), true));
    }

    private TextView button(Context context, String text, OnClickListener listener) {
        TextView b = new TextView(context);
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        b.setPadding(pad, pad, pad, pad);
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }

    /** Sends the typed text, through the app's check when it set a VideoAudioHandler; a refused text stays typed. */
    private void send() {
        final String text = input.getText().toString();
        if (text.trim().isEmpty()) return;
        if (videoAudioHandler == null) {
            sendText(text);
            return;
        }
        videoAudioHandler.onMessageSend(text, new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                sendText(text);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    private void sendText(String text) {
        input.setText("");
        if (messageHandler != null) messageHandler.sendMessage(MessageInfoUtil.buildTextMessage(text));
    }

    public EditText getInputText() {
        return input;
    }

    public MessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    public void setVideoAudioHandler(VideoAudioHandler handler) {
        videoAudioHandler = handler;
    }

    /** This input has no file action; the flag is kept for the callers. */
    public void disableSendFileAction(boolean disable) {
        // In the public TUIKit the flag removes the file action from the input's more-actions
        // panel.
        sendFileDisabled = disable;
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        input.clearFocus();
    }
}
