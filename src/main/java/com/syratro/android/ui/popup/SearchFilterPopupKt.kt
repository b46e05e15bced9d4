/*
 * Adds an extension function that opens this filter drawer from the right edge through XPopup's
 * toggle.
 */
@file:JvmName("SearchFilterPopupKt")

package com.syratro.android.ui.popup

import android.content.Context

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

fun SearchFilterPopup.showPopup(context: Context) {
    XPopup.Builder(context)
            .popupPosition(PopupPosition.Right)
            .asCustom(this)
            .toggle()
}
