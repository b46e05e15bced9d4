/*
 * Shows a centered popup from the reward rule layout, and tapping its close icon dismisses it.
 */
package com.syratro.android.ui.popup

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView

import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R

@SuppressLint("ViewConstructor")
class RewardRulePopup(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.layout_reward_rule_popup

    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.iv_close_rule).setOnClickListener {
            dismiss()
        }

    }

}
