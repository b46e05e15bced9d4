// Stand-in for XPopup 1.8 (com.lxj.xpopup): the options a Builder sets on a popup.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.View;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.XPopupCallback;

/** enableDrag, hasStatusBarShadow, isDarkTheme and popupAnimation are kept as settings only. */
public class PopupInfo {
    public Context context;
    public Boolean hasShadowBg = true;
    public Boolean isDismissOnTouchOutside = true;
    public Boolean isDismissOnBackPressed = true;
    public boolean enableDrag = true;
    public boolean hasStatusBarShadow = false;
    public boolean isDarkTheme = false;
    public View atView;
    public int offsetX;
    public int offsetY;
    public PopupPosition popupPosition;
    public PopupAnimation popupAnimation;
    public XPopupCallback xPopupCallback;
}
