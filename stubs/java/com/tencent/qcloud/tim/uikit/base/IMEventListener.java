// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.base): IM connection events (none are raised).
package com.tencent.qcloud.tim.uikit.base;

public abstract class IMEventListener {
}
