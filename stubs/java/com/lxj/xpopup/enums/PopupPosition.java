// Stand-in for XPopup 1.8 (com.lxj.xpopup): where an attached or drawer popup sits.
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Left, Right, Top, Bottom
}
