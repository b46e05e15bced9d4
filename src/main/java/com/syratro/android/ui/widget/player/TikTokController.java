package com.syratro.android.ui.widget.player;

import android.content.Context;

import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.IControlComponent;

/**
 * The feed's controller: no own layout; the playing page's TikTokView is its one private component
 * (adding the next page's view drops the previous one).
 */
public class TikTokController extends BaseVideoController {

    public TikTokController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        if (isPrivate) removeAllPrivateComponents();
        super.addControlComponent(component, isPrivate);
    }
}
