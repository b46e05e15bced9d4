// Stand-in for XPopup 1.8 (com.lxj.xpopup): popup lifecycle callback (1.x no-argument form).
package com.lxj.xpopup.interfaces;

public interface XPopupCallback {
    void onCreated();

    void beforeShow();

    void onShow();

    void onDismiss();

    /** Return true to keep the popup open on back. */
    boolean onBackPressed();
}
