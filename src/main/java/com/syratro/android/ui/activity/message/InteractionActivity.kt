/*
 * Screen for interactive messages: it gives BaseActivity its page title and layout, and its own
 * initView sets up no views.
 */
package com.syratro.android.ui.activity.message

import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.utils.getKtString

/**
 * 互动消息
 */
class InteractionActivity : BaseActivity(){
    override fun getPageName(): String = getKtString(R.string.interactive_message)

    override fun getLayoutId(): Int = R.layout.activity_interaction

    override fun initView() {

    }

}
