/*
 * Shows a centered tip whose text is built by inserting the given content string into an upgrade
 * message, and closes when the confirm view is tapped.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R

class VipUpdateTipPopup : CenterPopupView {

    constructor(context: Context) : super(context)

    constructor(context: Context, content: String) : this(context) {
        this.content = content
    }

    private var content: String? = null

    override fun getImplLayoutId(): Int {
        return R.layout.layout_vip_upgrade_tip
    }

    override fun onCreate() {
        super.onCreate()

        // If the one-argument constructor was used, content stays null and string concatenation
        // inserts the literal text null.
        findViewById<TextView>(R.id.tv_vip_update_des).text = "升级成为" + content + "VIP"

        findViewById<TextView>(R.id.tv_confirm_vip).setOnClickListener {
            dismiss()
        }
    }

}
