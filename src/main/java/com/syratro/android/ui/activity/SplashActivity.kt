/*
 * Runs the launch screen: it registers a JMLinkAPI handler that stores incoming link parameters on
 * the application, exits on an emulator, plays a circular reveal once the root frame is laid out,
 * and fetches launch settings from the server. Whether that request succeeds or fails, control
 * passes to checkStart, which requests storage and phone-state permissions unless all are granted,
 * and then to jumpToMain. jumpToMain waits on countDown, shows PrivacyProtectPopup on first entry,
 * and routes to MainActivity or OneKeyLoginActivity by UserDao.isLogin(). Server settings are
 * written into UserDao before navigation reads them.
 */
package com.syratro.android.ui.activity

import android.Manifest
import android.animation.Animator
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.ViewAnimationUtils
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import cn.jiguang.jmlinksdk.api.JMLinkAPI
import cn.jiguang.jmlinksdk.api.JMLinkResponse

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.PermissionUtils
import com.lxj.xpopup.XPopup
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.launch.LaunchInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.login.OneKeyLoginActivity
import com.syratro.android.ui.popup.PermissionPopup
import com.syratro.android.ui.popup.PrivacyProtectPopup
import com.syratro.android.ui.popup.showPopup
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.LitePalUtils
import com.syratro.android.utils.countDown
import com.syratro.android.utils.getChannelId
import com.syratro.android.utils.requestAppPermissions
import com.syratro.android.utils.progress.ObserverResponseListener

import kotlin.math.sqrt
import kotlin.system.exitProcess

class SplashActivity : BaseActivity() {
    override fun initView() {
        // When JMLinkAPI delivers a response, the handler replaces jplinkMap on the application
        // with that response's parameter map, where other screens can read it.
        JMLinkAPI.getInstance().register(JMLinkResponse { it ->
            BaseApplication.getInstance().jplinkMap = it.paramMap
        })
        Log.e(getPageName(), intent.data?.getQueryParameter("startId").toString())
        // The launch intent's data may be null when the activity was not opened from a link; it is
        // passed to routerV2 as it is.
        JMLinkAPI.getInstance().routerV2(intent.data)
        if (DeviceUtils.isEmulator()){
            exitProcess(0)
        }
        // Resets UserDao.giftInfoStr on every launch of this screen.
        UserDao.giftInfoStr = null
        findViewById<FrameLayout>(R.id.splash)?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes the reveal run once, since global layout can
                // fire many times.
                findViewById<FrameLayout>(R.id.splash)?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                findViewById<FrameLayout>(R.id.splash)?.apply {
                    // The radius is the frame's diagonal: a 1080 by 1920 frame gives sqrt(1166400
                    // + 3686400) ≈ 2203 pixels, so the circle grown from the centre covers the
                    // whole frame.
                    val radius = sqrt(
                        (measuredWidth.times(measuredWidth) + measuredHeight
                            .times(measuredHeight)).toDouble()
                    ).toFloat()
                    // createCircularReveal exists only from Lollipop; on older versions the frame
                    // appears without animation.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val animator: Animator = ViewAnimationUtils.createCircularReveal(
                            this, measuredWidth / 2, measuredHeight / 2, 0F, radius
                        )
                        animator.duration = 1500
                        animator.start()
                    }
                }
            }
        })

        // The server request starts right away, alongside the layout pass, not after the animation
        // ends.
        launchApp()
    }

    private fun launchApp() {
        val channel = getChannelId(this)
        Api.getBaseModel().subscribe(this, Api.getApiService().launchApp(channel_id = channel), object :
            ObserverResponseListener<BaseResponse<LaunchInfo>> {
            override fun onNext(response: BaseResponse<LaunchInfo>) {
                // When isOk is false nothing is stored and UserDao keeps whatever values it
                // already held.
                if (response.isOk) {
                    response.data?.banner?.apply {
                        LitePalUtils.saveBannerList(this)
                    }
                    UserDao.prefix = response.data.prefix
                    // Each missing setting falls back to a default: false for flags, 60 seconds
                    // for chat refresh, 3600 seconds (60 * 60) for auto join and 10 seconds for
                    // join timeout.
                    UserDao.serviceWechat = response.data?.settings?.service_weixin ?: "未知"
                    UserDao.vipEnableThreshold = response.data?.settings?.isEnabled_vip_threshold ?: false
                    UserDao.enableChatCharge = response.data?.settings?.isEnabled_chat_charge ?: false
                    UserDao.enableFemaleVerify = response.data?.settings?.isEnable_female_verify ?: false
                    UserDao.showFemaleOnlineStatus = response.data?.settings?.isShow_female_online_status ?: false
                    UserDao.showMaleOnlineStatus = response.data?.settings?.isShow_male_online_status ?: false
                    // Heartbeat values change only when the response includes a heartbeat block.
                    response.data?.heartbeat?.let {
                        UserDao.isEnableHeart = it.isEnabled
                        UserDao.heartTime = it.normal_delay
                    }
                    UserDao.liveChatAutoRefreshSeconds = response.data?.settings?.live_chat_auto_refresh_seconds ?: 60
                    UserDao.liveChatAutoJoinSeconds = response.data?.settings?.live_chat_auto_join_seconds ?: (60 * 60)
                    UserDao.liveChatJoinTimeoutSeconds = response.data?.settings?.live_chat_join_timeout_seconds ?: 10
                    UserDao.enabledGuidePrivateMessage = response.data?.settings?.enabled_auto_private_message ?: false
                    UserDao.enabledGuideCall = response.data?.settings?.enabled_auto_call ?: false
                    LitePalUtils.saveLaunchInfo(response.data)
                }
                // Both the success and the error path call checkStart, so a failed request does
                // not hold the user on this screen.
                checkStart()
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                checkStart()
            }
        })
    }

    private fun checkStart() {
        val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
        )
        // All three permissions must be granted to skip the request; a single missing one sends
        // the user through the request path.
        val isEnablePermission = PermissionUtils.isGranted(permissions[0], permissions[1], permissions[2])

        val channel = getChannelId(BaseApplication.getInstance())

        if (isEnablePermission) {
            jumpToMain()
            return
        }
        // Only for this channel id is PermissionPopup shown before the system request; it ignores
        // back presses and outside touches, so the user continues through its callback.
        if (channel == "Tencent") {
            XPopup.Builder(this).dismissOnBackPressed(false)
                .dismissOnTouchOutside(false).asCustom(
                    PermissionPopup(this) {
                        // jumpToMain runs from the requestAppPermissions callback rather than
                        // straight after the call.
                        requestAppPermissions(this, permissions) {
                            jumpToMain()
                        }
                    }
                )
                .show()
        } else {
            requestAppPermissions(this, permissions) {
                jumpToMain()
            }
        }

    }
    fun jumpToMain(){
        // jumpToMain is reached from checkStart and from onActivityResult; each call starts its
        // own countDown, with navigation in its last callback.
        countDown(2L, true, {}, {
            if (UserDao.firstEnter) {
                (
                    PrivacyProtectPopup(this) {
                        // A true result routes exactly like the branch for later launches; false
                        // closes the splash screen.
                        if (it) {
                            if (UserDao.isLogin()) {
                                MainActivity.actionMain(this)
                            } else {
                                OneKeyLoginActivity.actionOneKeyLogin()
                            }
                        } else {
                            finish()
                        }
                    }
                ).showPopup(this)
            } else {
                if (UserDao.isLogin()) {
                    MainActivity.actionMain(this)
                } else {
                    OneKeyLoginActivity.actionOneKeyLogin()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with request code 1080 continues to jumpToMain whatever resultCode holds.
        if (requestCode == 1080) {
            jumpToMain()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_launch
    }

    override fun getPageName(): String {
        return "开屏页"
    }

    override fun getTranslucentStatus(): Boolean {
        return true
    }

}
