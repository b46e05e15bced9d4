/*
 * About screen showing the app name and version, with links to check for updates, rate the app and
 * open the two web documents. Clicks on the four text views all go through onClick. The update
 * check sends this build's channel id to checkUpgrade and either opens the update dialog or shows
 * a latest-version message.
 */
package com.syratro.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.AppUtils
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.launch.UpdateInfo
import com.syratro.android.model.api.Api
import com.syratro.android.ui.activity.login.BaseWebActivity
import com.syratro.android.utils.AppStoreUtils
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.compareVersion
import com.syratro.android.utils.getChannelId
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCheckUpdate
import kotlinx.android.synthetic.main.activity_about.*

/**
 * 关于我们
 */
class AboutActivity : BaseActivity(), View.OnClickListener {

    companion object {
        fun actionAbout(activity: Activity) {
            val intent = Intent(activity, AboutActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun getPageName(): String = getString(R.string.about_us_page)

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initView() {
        tv_check_update.setOnClickListener(this)
        tv_give_five.setOnClickListener(this)
        tv_user_agreement.setOnClickListener(this)
        tv_privacy_policy.setOnClickListener(this)
        // Shown as the app name, a space, then the installed versionName.
        tv_app_version.text = resources.getString(R.string.app_name) + " " + AppUtils.getAppVersionName()
    }

    private fun checkAppUpgrade() {
        // The request carries the channel id from getChannelId, so the server answers for this
        // build's channel.
        Api.getBaseModel().subscribe(this, Api.getApiService().checkUpgrade(getChannelId(this)), object : ObserverResponseListener<BaseResponse<UpdateInfo>> {
            override fun onNext(response: BaseResponse<UpdateInfo>) {
                if (response.isOk() && response.data != null) {
                    // Versions are compared part by part as numbers, so "1.2.3" < "1.2.4" shows
                    // the update dialog.
                    if (compareVersion(AppUtils.getAppVersionName(), response.data!!.version) < 0) {
                        showCheckUpdate(this@AboutActivity, response.data!!)
                        // Returning here skips the latest-version message below.
                        return
                    }
                }
                // Reached when the response is not ok, has no data, or the server version is not
                // newer; all three cases show this same message.
                this@AboutActivity.showMessage(getString(R.string.currently_is_the_latest_version))
            }

            // Request errors show nothing to the user.
            override fun onError(e: ExceptionHandle.ResponeThrowable) {

            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_user_agreement -> {
                BaseWebActivity.actionWebView(this, "https://h5.example/html/usage.html")
            }
            R.id.tv_privacy_policy -> {
                BaseWebActivity.actionWebView(this, "https://h5.example/html/privacy.html")
            }
            R.id.tv_give_five -> {
                // Opens whatever intent AppStoreUtils builds for the store page.
                startActivity(AppStoreUtils.getAppStoreIntent())
            }
            R.id.tv_check_update -> {
                checkAppUpgrade()
            }
        }
    }
}
