/*
 * Gives BaseActivity the topic page's title and layout; initView sets nothing up, so the screen
 * shows only its static layout.
 */
package com.syratro.android.ui.activity.dynamic

import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.utils.getKtString

class TopicActivity : BaseActivity() {

    override fun getPageName(): String {
        return getKtString(R.string.txt_topic)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_topic
    }

    override fun initView() {

    }

}
