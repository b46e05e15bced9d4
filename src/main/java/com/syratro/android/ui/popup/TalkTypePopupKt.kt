/*
 * Adds a helper that shows a TalkTypePopup through the XPopup builder's toggle.
 */
@file:JvmName("TalkTypePopupKt")

package com.syratro.android.ui.popup

import android.content.Context
import com.lxj.xpopup.XPopup

fun TalkTypePopup.showPopup(context: Context) {
    XPopup.Builder(context)
        .asCustom(this)
        .toggle();
}
