// Stand-in for XPopup 1.8 (com.lxj.xpopup): a popup centred on the screen, at most 86% of its width by default.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class CenterPopupView extends BasePopupView {
    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams getContentLayoutParams() {
        // match_parent content gets the popup's width, up to getMaxWidth()
        View impl = contentFrame.getChildAt(0);
        int width = impl != null && impl.getLayoutParams().width == LayoutParams.MATCH_PARENT ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        return new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    protected int getMaxWidth() {
        return (int) (screenWidth() * 0.86f);
    }
}
