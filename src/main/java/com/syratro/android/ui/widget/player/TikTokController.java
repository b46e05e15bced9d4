package com.syratro.android.ui.widget.player;

import android.content.Context;

import com.dueeeke.videoplayer.controller.BaseVideoController;

/** The feed's controller: no own layout; the page's TikTokView is added as a private component. */
public class TikTokController extends BaseVideoController {

    public TikTokController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
