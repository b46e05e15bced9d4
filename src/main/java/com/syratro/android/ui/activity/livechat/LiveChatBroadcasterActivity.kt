/*
 * Starts the Ti beauty broadcaster screen from any caller through the application context, so no
 * Activity reference is needed.
 */
package com.syratro.android.ui.activity.livechat

import android.content.Intent
import com.blankj.utilcode.util.ActivityUtils
import com.syratro.android.BaseApplication

open class LiveChatBroadcasterActivity {

    companion object {
        fun action() {
            val context = BaseApplication.getInstance().applicationContext
            ActivityUtils.startActivity(
                Intent(
                    context,
                    LiveChatBroadcasterTiActivity::class.java
                ).apply {
                    // The start uses the application context rather than an Activity, so this flag
                    // is required to open a new task.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })
        }
    }
}
