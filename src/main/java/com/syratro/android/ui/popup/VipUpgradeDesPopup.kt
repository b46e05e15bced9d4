/*
 * Shows a centered, fixed-content upgrade description popup whose only behavior is closing when
 * its close icon is tapped.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.widget.ImageView
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R

class VipUpgradeDesPopup(context: Context) :CenterPopupView(context){
    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.iv_close_popup).setOnClickListener { dismiss() }

    }

    override fun getImplLayoutId(): Int {
       return R.layout.layout_vip_upgrade_des
    }
}
