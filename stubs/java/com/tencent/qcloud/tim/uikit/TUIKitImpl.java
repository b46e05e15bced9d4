// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit): IM event listeners.
package com.tencent.qcloud.tim.uikit;

import com.tencent.qcloud.tim.uikit.base.IMEventListener;

public class TUIKitImpl {
    /** The in-process IM raises no connection events, so no listener is ever kept; null means all. */
    public static void removeIMEventListener(IMEventListener listener) {
    }
}
