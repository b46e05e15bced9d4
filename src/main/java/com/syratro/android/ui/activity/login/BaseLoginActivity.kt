/*
 * Drives sign-in for the login screens: it requests an SMS code and runs a 60-step resend
 * countdown, or gets WeChat or QQ authorization through the Umeng share SDK and then binds that
 * account or logs in with it on the server. A third-party attempt flows from login to
 * getPlatformInfo, then to handleBind or handleLogin, and after a login on to handleJump and then
 * loadUserInfo or the profile page. mShareAPI must be set by initView before login or
 * onActivityResult runs. isBind is written in login and read later in the async authorization
 * callback, and mSendTextView is set by getCode and used by the countdown.
 */
package com.syratro.android.ui.activity.login

import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.user.LoginUserInfo
import com.syratro.android.entity.user.UserInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.LoginType
import com.syratro.android.model.user.UserConfig
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.mine.EditAuthenticateActivity
import com.syratro.android.ui.activity.setting.AccountSafetyActivity
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.countDown
import com.syratro.android.utils.getChannelId
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCenterToast
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.disposables.Disposable
import org.json.JSONObject

/**
 * 登录基类
 */
abstract class BaseLoginActivity : BaseActivity() {
    /**
     * Holds the countdown subscription so onDestroy can stop the ticks from writing to the button
     * after the activity is gone.
     */
    private var mDisposable: Disposable? = null
    /**
     * This is lateinit, so calling login or onActivityResult before initView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mShareAPI: UMShareAPI
    /**
     * This is the view from the most recent getCode call, and only that view receives countdown
     * updates.
     */
    private var mSendTextView: TextView? = null
    /**
     * The authorization callback reads this to choose binding or login, so a second login call
     * before the first result arrives changes the path that first result takes.
     */
    private var isBind = false  //是否绑定第三方

    override fun initView() {
        mShareAPI = UMShareAPI.get(this)
    }

    fun login(type: LoginType, isbind: Boolean) {
        // Loading is shown up front, and each branch below that fails before a request is sent
        // hides it again.
        showLoading()
        isBind = isbind
        when(type) {
            // Only WeChat is checked for installation. If it is missing, nothing is authorized and
            // a toast is shown instead.
            LoginType.WEIXIN -> { if(mShareAPI.isInstall(this@BaseLoginActivity, SHARE_MEDIA.WEIXIN)) { UmengEvent.eventLoginWay("微信"); getPlatformInfo(SHARE_MEDIA.WEIXIN) } else { hideLoading(); showCenterToast(R.string.wx_not_install) } }
            LoginType.QQ -> { UmengEvent.eventLoginWay("QQ"); getPlatformInfo(SHARE_MEDIA.QQ)}
            else -> {}
        }
    }

    open fun getCode(phoneNumberEditText: EditText, sendTextView: TextView) {
        mSendTextView = sendTextView

        // Emptiness is tested before trimming, so input made only of spaces passes here and is
        // rejected by the format check below.
        if (TextUtils.isEmpty(phoneNumberEditText.text)) {
            showMessage(R.string.please_input_phone)
            return
        }

        val trim = phoneNumberEditText.text.toString().trim()

        // The trimmed value must be an exact mobile number or start with "9". For example, " 91234
        // " trims to "91234", fails the regex, but is still sent.
        if (!RegexUtils.isMobileExact(trim) && !trim.startsWith("9")) {
            showMessage(R.string.phone_is_error)
            return
        }

        KeyboardUtils.hideSoftInput(phoneNumberEditText)

        // The request body has the single key "mobile", holding the trimmed number.
        sendPhone(HashMap<String, String>().apply { this["mobile"] = trim })
    }

    /**
     * 获取验证码
     */
    private fun sendPhone(params: HashMap<String, String>) {
        Api.getBaseModel().subscribe(this, Api.getApiService().sendCode(params), object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(response: BaseResponse<Any>?) {
                // The countdown starts only on a non-null OK response. Otherwise the server
                // message is shown and the button stays enabled.
                if (response != null && response.isOk()) {
                    showMessage(R.string.code_send_success)

                    startCountDown()
                } else {
                    showMessage(response?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            }

        }, true, false)
    }

    /**
     * 获取用户第三方信息
     */
    private fun getPlatformInfo(platform: SHARE_MEDIA) {
        // Umeng reports the result through onComplete, onError or onCancel, and each path ends up
        // hiding the loading indicator, either here or in the request it starts.
        mShareAPI.getPlatformInfo(this@BaseLoginActivity, platform, object : UMAuthListener {

            override fun onStart(platform: SHARE_MEDIA?) {
            }

            override fun onComplete(platform: SHARE_MEDIA, action: Int, data: Map<String, String>?) {
                // A missing or empty user map counts as a failed authorization.
                if (data == null || data.isEmpty()) {
                    hideLoading()
                    showCenterToast(R.string.authorize_failure)
                    return
                }

                // social_type holds the SHARE_MEDIA value itself, and userinfo holds the whole
                // platform map serialized as one JSON object string.
                val params = HashMap<String, Any>().apply {
                    this["social_type"] = platform
                    this["channel_id"] = getChannelId(this@BaseLoginActivity)
                    this["userinfo"] = JSONObject(data).toString()
                    if (BaseApplication.getInstance().jplinkMap != null) {
                        // Each jplinkMap entry is copied in with its key and value as strings.
                        // Because these are written last, a matching key would overwrite
                        // social_type, channel_id or userinfo.
                        BaseApplication.getInstance().jplinkMap.forEach {
                            this[it.key.toString()] = it.value.toString()
                        }
                    }
                }
                if (isBind) {
                    handleBind(params)
                } else {
                    handleLogin(params)
                }
            }

            override fun onError(platform: SHARE_MEDIA?, action: Int, t: Throwable?) {
                hideLoading()
                showCenterToast(R.string.authorize_failure)
            }

            override fun onCancel(platform: SHARE_MEDIA?, action: Int) {
                hideLoading()
                showCenterToast(R.string.authorize_cancel)
            }
        })
    }

    /**
     * 第三方绑定
     */
    private fun handleBind(params: HashMap<String, Any>) {
        Api.getBaseModel().subscribe(this, Api.getApiService().partBind(params), object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(response: BaseResponse<Any>?) {
                hideLoading()

                // The server message is shown whatever the outcome. When the host is
                // AccountSafetyActivity, it also reloads its bindings through getBinged.
                if(this@BaseLoginActivity is AccountSafetyActivity) {
                    showMessage(response?.message)
                    (this@BaseLoginActivity as AccountSafetyActivity).getBinged()
                }else {
                    showMessage(response?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                hideLoading()
            }
        })
    }

    /**
     * 处理第三方登录
     */
    private fun handleLogin(params: HashMap<String, Any>) {
        Api.getBaseModel().subscribe(this, Api.getApiService().partLogin(params), object : ObserverResponseListener<BaseResponse<LoginUserInfo>> {

            override fun onNext(response: BaseResponse<LoginUserInfo>) {
                hideLoading()

                // Only an OK response that carries data is stored through UserDao.login and then
                // routed. Anything else just shows the server message.
                if (response.isOk() && response.data != null) {
                    val loginUserInfo = response.data
                    UserDao.login(loginUserInfo)
                    handleJump(loginUserInfo)
                } else {
                    showMessage(response.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                hideLoading()
            }
        })
    }

    fun handleJump(userInfo: LoginUserInfo) {

        // The app style is set from gender before any navigation, so every screen opened next sees
        // it.
        UserDao.appGirlStyle = UserDao.isGirlByGender(userInfo.gender)

        // A completed profile leads to fetching the full user record. Otherwise the
        // profile-completion screen opens.
        if(userInfo.isProfile_completed) {
            //跳到首页app
            loadUserInfo()
        }else {
            //跳到填资料页面
            ProfileCompleteActivity.actionProfile(this)
        }
    }

    /***
     * 秒数倒计时
     */
    private fun startCountDown() {
        // The button stays disabled until the countdown's completion block enables it again.
        mSendTextView?.isEnabled = false

        mDisposable = countDown(60, true, {
            // Each tick shows the resend label followed by the emitted value. On completion the
            // label stands alone, the button is enabled and its color is set to light gray.
            mSendTextView?.text = getString(R.string.txt_resend) + it
        }) {
            mSendTextView?.text = getString(R.string.txt_resend)
            mSendTextView?.isEnabled = true
            mSendTextView?.setTextColor(ContextCompat.getColor(this@BaseLoginActivity, R.color.text_gray_light))
        }
    }

    override fun onDestroy() {
        // Disposing before super stops the countdown from touching views while the activity is
        // torn down.
        mDisposable?.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded to Umeng so that authorizations returning through activity
        // results reach the UMAuthListener.
        mShareAPI.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 加载用户信息
     */
    private fun loadUserInfo() {

        Api.getBaseModel().subscribe(this, Api.getApiService().mineInfo(), object : ObserverResponseListener<BaseResponse<UserInfo>> {

            override fun onNext(response: BaseResponse<UserInfo>) {
                if (response.isOk() && response.data != null) {
                    val userInfo = response.data
                    // The stored user is updated before the flags below are derived from the same
                    // response.
                    UserDao.updateUser(userInfo)

                    UserDao.enableDisturb = userInfo.settings.isInvisible

                    // A female user with female verification enabled is routed by verification
                    // status. NO opens the verification editor, with birthday defaulting to "",
                    // APPROVED opens the main screen, and any other status opens the result screen
                    // for that status.
                    if (UserDao.isGirlByGender(userInfo.gender.value) && UserDao.enableFemaleVerify) {
                        // Like enableSeeMe below, this flag is the inverse of the matching
                        // invisibility setting.
                        UserDao.enableSeeHe = !userInfo.settings.isInvisible_other
                        when(userInfo.verify.status.value) {
                            UserConfig.VERIFY_STATUS_NO-> { EditAuthenticateActivity.actionAuthenticCate(this@BaseLoginActivity, userInfo.nick_name, userInfo.birthday ?: "", userInfo.gender.value) }
                            UserConfig.VERIFY_STATUS_APPROVED-> { MainActivity.actionMain(this@BaseLoginActivity) }
                            else-> { AuthenticateResultActivity.actionAuthenticateResult(this@BaseLoginActivity, userInfo.verify.status.value) }
                        }
                    }else {
                        // Users outside the verification branch go straight to the main screen,
                        // with enableSeeMe set as the inverse of isInvisible_me.
                        UserDao.enableSeeMe = !response.data.settings.isInvisible_me
                        MainActivity.actionMain(this@BaseLoginActivity)
                    }
                } else {
                    showMessage(response.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                // Network errors show a generic login-failure message rather than a server
                // message.
                showMessage(this@BaseLoginActivity.getString(R.string.login_failure))
            }
        })
    }

}
