package com.syratro.android.ui.widget.player;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/** Helpers for moving the one shared player view between list items. */
public final class VideoUtils {

    private VideoUtils() {
    }

    /** Detaches the view from its parent, if it has one. */
    public static void removeViewFormParent(View view) {
        if (view == null) return;
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
