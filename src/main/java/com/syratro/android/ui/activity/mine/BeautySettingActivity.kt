/*
 * Launchable subclass of BeautySettingTiActivity that adds no behavior of its own, only an
 * actionStart helper that opens it.
 */
package com.syratro.android.ui.activity.mine

import android.content.Context
import android.content.Intent
import com.syratro.android.ui.activity.mine.beautySetting.BeautySettingTiActivity

class BeautySettingActivity : BeautySettingTiActivity() {

    companion object {
        fun actionStart(context: Context) {
            context.startActivity(Intent(context, BeautySettingActivity::class.java))
        }
    }

}
