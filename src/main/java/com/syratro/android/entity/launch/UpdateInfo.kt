package com.syratro.android.entity.launch

import com.google.gson.annotations.SerializedName

/**
 * An app update: version name like "1.2.4", whether it is forced, and the APK location (a local
 * path once downloaded).
 */
data class UpdateInfo(
    var version: String,
    @SerializedName("force_update")
    var isForce_update: Boolean,
    var apkUrl: String?
)
