/*
 * Centered dialog whose confirm text dismisses it; showPopup displays it with outside taps and
 * back presses unable to close it.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R

class CommonPopup(context: Context): CenterPopupView(context) {


    override fun getImplLayoutId() = R.layout.layout_common_popup

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.action_confirm_tv).setOnClickListener{
            dismiss()
        }
    }

}
