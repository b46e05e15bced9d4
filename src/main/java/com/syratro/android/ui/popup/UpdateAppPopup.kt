package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.entity.launch.UpdateInfo
import com.syratro.android.utils.downloadApk

/**
 * Update dialog: new version and its note. A forced update has no cancel. Update downloads the
 * APK from apkUrl (needDownload, the default) or installs the downloaded file that apkUrl names.
 */
class UpdateAppPopup(
    context: Context,
    private val updateInfo: UpdateInfo,
    private val needDownload: Boolean?,
    private val content: String?
) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.layout_update_app_popup

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_update_version).text = "V${updateInfo.version}"
        findViewById<TextView>(R.id.tv_update_content).text = content ?: context.getString(R.string.update_app_content)
        val cancel = findViewById<TextView>(R.id.tv_update_cancel)
        cancel.visibility = if (updateInfo.isForce_update) View.GONE else View.VISIBLE
        cancel.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_update_confirm).setOnClickListener {
            if (needDownload != false) {
                downloadApk(updateInfo, "${context.externalCacheDir?.absolutePath}/update/app.apk", content ?: "")
                dismiss()
            } else {
                AppUtils.installApp(updateInfo.apkUrl)
            }
        }
    }
}
