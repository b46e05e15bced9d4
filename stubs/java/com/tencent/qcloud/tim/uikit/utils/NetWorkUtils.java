// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.utils): IM connection state.
package com.tencent.qcloud.tim.uikit.utils;

public class NetWorkUtils {
    /** Set by TUIKit.init: the in-process IM is always reachable. */
    public static boolean sIMSDKConnected;
}
