// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.config): custom emoji settings (the chat input has none).
package com.tencent.qcloud.tim.uikit.config;

public class CustomFaceConfig {
}
