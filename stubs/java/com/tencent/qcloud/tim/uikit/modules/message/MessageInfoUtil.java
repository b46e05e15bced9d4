// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.modules.message): builds messages to send.
package com.tencent.qcloud.tim.uikit.modules.message;

import android.net.Uri;

import com.tencent.imsdk.v2.V2TIMManager;

import java.nio.charset.StandardCharsets;

public class MessageInfoUtil {
    public static MessageInfo buildTextMessage(String text) {
        return new MessageInfo(V2TIMManager.getMessageManager().createTextMessage(text));
    }

    /** The image file of a file Uri; compressed is not acted on (the file is sent as it is). */
    public static MessageInfo buildImageMessage(Uri uri, boolean compressed) {
        return new MessageInfo(V2TIMManager.getMessageManager().createImageMessage(uri.getPath()));
    }

    /** The app's custom form: data (a type tag), description (display text), extension (JSON). */
    public static MessageInfo buildCustomMessage(String data, String description, String extension) {
        return new MessageInfo(V2TIMManager.getMessageManager().createCustomMessage(
                data.getBytes(StandardCharsets.UTF_8), description,
                extension == null ? new byte[0] : extension.getBytes(StandardCharsets.UTF_8)));
    }
}
