/*
 * Gives every XPopupCallback hook an empty body so subclasses override only the hooks they need;
 * back presses are not consumed.
 */
package com.syratro.android.ui.listener

import com.lxj.xpopup.interfaces.XPopupCallback

open class BasePopupCallback : XPopupCallback {
    override fun onCreated() {

    }

    override fun beforeShow() {

    }

    override fun onShow() {

    }

    override fun onDismiss() {

    }

    override fun onBackPressed(): Boolean {
        return false
    }
}
