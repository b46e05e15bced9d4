// Stand-in for XPopup 1.8 (com.lxj.xpopup): the animation a popup asks for (kept as a setting; popups appear at once).
package com.lxj.xpopup.enums;

public enum PopupAnimation {
    ScaleAlphaFromCenter, TranslateFromBottom
}
