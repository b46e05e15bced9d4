package com.syratro.android.utils

import android.content.Intent
import android.net.Uri
import com.syratro.android.BaseApplication

object AppStoreUtils {

    /** Opens this app's page in the phone's app store. */
    @JvmStatic
    fun getAppStoreIntent(): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${BaseApplication.getInstance().packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}
