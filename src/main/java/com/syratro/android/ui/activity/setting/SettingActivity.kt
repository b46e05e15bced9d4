/*
 * Settings screen that binds its switches to flags stored in UserDao and routes row taps to other
 * screens, cache clearing, logout or account deletion. Each switch writes its new value locally
 * first, then most send a one-key update to the server through updateUserSetting. The message-ring
 * switch is kept only locally. Account deletion asks for confirmation, shows a loading dialog
 * during the request, and logs out only when the server accepts it.
 */
package com.syratro.android.ui.activity.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.CookieManager
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.mine.AboutActivity
import com.syratro.android.utils.DataCleanManager
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showConfirm
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity(), View.OnClickListener {
    companion object {
        fun actionSetting(activity: Activity) {
            val intent = Intent(activity, SettingActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun getPageName(): String = getString(R.string.settings_page)

    override fun initView() {
        tv_clear_cache.setOnClickListener(this)
        tv_account_security.setOnClickListener(this)
        tv_about_app.setOnClickListener(this)
        tv_black_list.setOnClickListener(this)
        tv_feedback_suggestion.setOnClickListener(this)
        tv_exit_login.setOnClickListener(this)
        tv_delete_account.setOnClickListener(this)

        // Fills the cache-size text and, for isGirl users, retitles the "don't see" row before the
        // switches are bound.
        initData()

        // isChecked is set before the listener is attached, so loading the stored value does not
        // send a server update. Every switch below keeps this order.
        sw_don_disturb.isChecked = UserDao.enableDisturb
        sw_don_disturb.setOnCheckedChangeListener { _, isChecked ->
            UserDao.enableDisturb = isChecked
            // Each toggle sends only its own key. For example, turning this switch on posts
            // {"invisible": true}.
            val params: HashMap<String, Boolean> = hashMapOf()
            params["invisible"] = isChecked
            updateUserSetting(params)
        }

        sw_enable_video.isChecked = UserDao.enableVideo
        sw_enable_video.setOnCheckedChangeListener { _, isChecked ->
            UserDao.enableVideo = isChecked
            val params: HashMap<String, Boolean> = hashMapOf()
            params["video_enabled"] = isChecked
            updateUserSetting(params)
        }

        sw_enable_voice.isChecked = UserDao.enableVoice
        sw_enable_voice.setOnCheckedChangeListener { _, isChecked ->
            UserDao.enableVoice = isChecked
            val params: HashMap<String, Boolean> = hashMapOf()
            params["audio_enabled"] = isChecked
            updateUserSetting(params)
        }

        // The switch means "don't see", so it is the inverse of the stored flag
        sw_don_see.isChecked = !(if (UserDao.isGirl()) UserDao.enableSeeHe else UserDao.enableSeeMe)
        sw_don_see.setOnCheckedChangeListener { _, isChecked ->
            if (UserDao.isGirl())
                UserDao.enableSeeHe = !isChecked
            else
                UserDao.enableSeeMe = !isChecked
            val params: HashMap<String, Boolean> = hashMapOf()
            // The server key carries the switch value, while the local flag stores its inverse.
            // For a non-isGirl user, checking the switch stores enableSeeMe = false and sends
            // invisible_me = true.
            if (UserDao.isGirl()) {
                UmengEvent.eventNotSeeMe()
                params["invisible_other"] = isChecked
            } else {
                params["invisible_me"] = isChecked
            }
            updateUserSetting(params)
        }
        // No request is made here, so this flag lives only in UserDao.
        sw_message_ring_mute.isChecked = UserDao.enableMessageRing
        sw_message_ring_mute.setOnCheckedChangeListener { _, isChecked ->
            UserDao.enableMessageRing = isChecked
        }
    }

    // Both callbacks are empty, so the response is not shown. The caller has already changed the
    // local flag before this request starts.
    private fun updateUserSetting(params: HashMap<String, Boolean>) {
        Api.getBaseModel().subscribe(this, Api.getApiService().updateUserSetting(params),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>?) {

                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {

                }

            })
    }

    private fun initData() {
        if (UserDao.isGirl()) {
            tv_seen_me_title.text = resources.getString(R.string.txt_don_see_ta)
        }
        // The cache size is shown as the clear-cache row's own text.
        tv_clear_cache.text = DataCleanManager.getTotalCacheSize(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_clear_cache -> {
                DataCleanManager.clearAllCache(this)
                // WebView cookies are removed along with the app cache, then the size is read
                // again so the row shows what remains.
                CookieManager.getInstance().removeAllCookie()
                tv_clear_cache.text = DataCleanManager.getTotalCacheSize(this)
            }
            R.id.tv_account_security -> {
                AccountSafetyActivity.actionAccountSafety(this)
            }
            R.id.tv_about_app -> {
                AboutActivity.actionAbout(this)
            }
            R.id.tv_black_list -> {
                BlackListActivity.actionBlackList(this)
            }
            R.id.tv_feedback_suggestion -> {
                FeedBackActivity.actionFeedBack(this)
            }
            R.id.tv_exit_login -> {
                UmengEvent.eventLoginOut()
                // A plain logout passes true, while the logout after account deletion passes
                // false.
                UserDao.logout(this, true)
            }
            R.id.tv_delete_account -> {
                // The callback receives whether the user confirmed, and only a confirmation starts
                // the deletion request.
                showConfirm(this, getString(R.string.logout_data_unrecoverable)) {
                    if (it) {
                        showLoading(getString(R.string.logging_out))
                        Api.getBaseModel().subscribe(this, Api.getApiService().deleteMyself(), object : ObserverResponseListener<BaseResponse<Any>> {
                            override fun onNext(t: BaseResponse<Any>) {
                                // hideLoading is called in both onNext and onError, so the loading
                                // dialog is closed on either result.
                                hideLoading()
                                if (t.isOk()) {
                                    UserDao.logout(this@SettingActivity, false)
                                } else {
                                    // On a response that is not ok, the user stays logged in and
                                    // sees the server message.
                                    showMessage(t.message)
                                }
                            }

                            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                                hideLoading()
                            }

                        })
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_setting
}
