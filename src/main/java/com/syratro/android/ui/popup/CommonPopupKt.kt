/*
 * Shows a CommonPopup through XPopup with outside taps and back presses unable to dismiss it.
 */
@file:JvmName("CommonPopupKt")

package com.syratro.android.ui.popup

import android.content.Context
import com.lxj.xpopup.XPopup

fun CommonPopup.showPopup(context: Context): Unit {
    XPopup.Builder(context)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(this)
            .toggle();
}
