/*
 * Voice-card screen that supplies only its layout and page title; initView sets up nothing.
 */
package com.syratro.android.ui.activity.mine

import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.utils.getKtString

/**
 * <pre>
 *     desc   : 语音名片 Activity
 * </pre>
 */
class SoundActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_sound

    override fun getPageName(): String = getKtString(R.string.my_sound_card)

    override fun initView() {
    }
}
