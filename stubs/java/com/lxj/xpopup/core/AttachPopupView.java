// Stand-in for XPopup 1.8 (com.lxj.xpopup): a popup placed above or below the view given to Builder.atView.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupPosition;

public class AttachPopupView extends BasePopupView {
    public AttachPopupView(Context context) {
        super(context);
    }

    @Override
    protected FrameLayout.LayoutParams getContentLayoutParams() {
        return new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /** Below the anchor (or above it, by PopupPosition.Top or when the anchor sits in the lower half), shifted by the offsets. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View anchor = popupInfo == null ? null : popupInfo.atView;
        if (anchor == null) return;
        int[] a = new int[2];
        int[] me = new int[2];
        anchor.getLocationInWindow(a);
        getLocationInWindow(me);
        int ax = a[0] - me[0];
        int ay = a[1] - me[1];
        int w = contentFrame.getMeasuredWidth();
        int h = contentFrame.getMeasuredHeight();
        PopupPosition pos = popupInfo.popupPosition;
        boolean up = pos == PopupPosition.Top
                || (pos != PopupPosition.Bottom && ay + anchor.getHeight() / 2 > getHeight() / 2);
        int x = Math.max(0, Math.min(ax + popupInfo.offsetX, getWidth() - w));
        int y = up ? ay - h - popupInfo.offsetY : ay + anchor.getHeight() + popupInfo.offsetY;
        contentFrame.layout(x, y, x + w, y + h);
    }
}
