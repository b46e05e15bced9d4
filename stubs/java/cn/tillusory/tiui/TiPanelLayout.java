// Stand-in for TiSDK's UI (cn.tillusory.tiui): the beauty panel; empty, as there are no effects to pick.
package cn.tillusory.tiui;

import android.content.Context;
import android.widget.FrameLayout;

import cn.tillusory.sdk.TiSDKManager;

public class TiPanelLayout extends FrameLayout {
    public TiPanelLayout(Context context) {
        super(context);
    }

    public TiPanelLayout init(TiSDKManager manager) {
        return this;
    }
}
