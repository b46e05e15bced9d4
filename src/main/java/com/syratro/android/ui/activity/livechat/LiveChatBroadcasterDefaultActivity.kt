/*
 * Runs the broadcaster side of a live video chat. Once call permissions are granted, it configures
 * the shared RTC engine, applies stored beauty settings and starts a local preview. When the live
 * chat switch is on, it fetches a broadcaster token, joins and publishes to the live channel, and
 * the channel listener's join callback then joins the RTM live chat. The single local SurfaceView
 * is moved between the page container and a FloatView overlay, driven by the back key, the zoom
 * button, app foreground and background callbacks, onNewIntent and EventBus events. mIsInitialized
 * and mFinished decide when the engine is built or torn down and stop token callbacks that arrive
 * after destroy.
 */
package com.syratro.android.ui.activity.livechat

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.annotation.CallSuper

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.agora.rtc.RtcEngineManager
import com.syratro.android.agora.rtc.RtcToken
import com.syratro.android.agora.rtm.RtmManager
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.event.EventHangUp
import com.syratro.android.entity.event.EventRTCKickout
import com.syratro.android.entity.event.EventRtmCall
import com.syratro.android.entity.livechat.BroadcasterToken
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.view.FloatView
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.PermissionUtil
import com.syratro.android.utils.WindowPermissionCheck
import com.syratro.android.utils.countDown
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.logd
import com.syratro.android.utils.loge
import com.syratro.android.utils.postDelayed
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.requestApi
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showConfirm

import io.agora.rtc.Constants
import io.agora.rtc.IRtcChannelEventHandler
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcChannel
import io.agora.rtc.RtcEngine
import io.agora.rtc.models.ChannelMediaOptions
import io.agora.rtc.video.BeautyOptions
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_live_chat_broadcaster.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Broadcaster screen. It shows the local camera preview, joins and publishes to the live channel
 * once a token is fetched, and moves the preview into an overlay window when the app goes to the
 * background or the back key is pressed. It registers itself as an app status listener, and
 * onDestroy unregisters it.
 */
open class LiveChatBroadcasterDefaultActivity : BaseActivity(), Utils.OnAppStatusChangedListener {

    /**
     * Set to true only by onRtmCall, just before it finishes the page; protected so subclasses can
     * tell a call-triggered finish from other exits.
     */
    protected var mFinishByCall = false

    /**
     * Cleared by initEngine and set by destroy; requestToken checks it before sending and again in
     * onNext, so a response or retry that lands after destroy neither stores a token nor runs its
     * callback.
     */
    private var mFinished = false
    /**
     * Guards initEngine so repeated onResume calls do not reconfigure the engine; destroy clears
     * it, so the next initEngine rebuilds everything, and onDestroy only tears down when it is
     * still set.
     */
    private var mIsInitialized = false
    /**
     * Set by onRtmHangUp while the overlay is showing and consumed once by onNewIntent, which then
     * rebuilds the engine instead of only reattaching the preview.
     */
    private var mIsRestoreFromFloatWindow = false
    /**
     * Last state of the live chat switch; initEngine replays it through toggleLiveChat, so an
     * engine rebuilt after destroy rejoins if chat was on, and when it is false the replay runs
     * stopLiveChat and posts the leave request.
     */
    private var mEnableLiveChat = false

    /**
     * Holds the running countdown from startAutoJoin so that stopAutoJoin and onDestroy can
     * dispose of it.
     */
    private var mAutoJoinTimer: Disposable? = null

    /**
     * Non-null exactly while the overlay is attached; isFloatWindow reads it, and openFloatWindow
     * and destroyFloatWindow are the only code that assigns it.
     */
    private var mFloatWindow: FloatView? = null

    /**
     * Last successfully fetched token; joinLiveChannel and renewToken dereference it with !!, so
     * they must only run from a requestToken success callback.
     */
    var mBroadcasterToken: BroadcasterToken? = null

    /**
     * Non-null while joined to the live channel; isStartLive depends on it, and leaveLiveChannel
     * resets it to null.
     */
    private var mLiveChannel: RtcChannel? = null
    private var mLiveChatChannel: RtcChannel? = null

    /**
     * The one renderer view created by setupLocalVideo; it is reparented between the page and the
     * overlay rather than recreated.
     */
    protected var mLocalVideoPreview: SurfaceView? = null

    /**
     * The listener registered here is removed in onDestroy. initListeners runs before the engine
     * is set up, and the permission request may finish asynchronously, so the engine may not exist
     * yet when this method returns.
     */
    @CallSuper
    override fun initView() {
        AppUtils.registerAppStatusChangedListener(this)
        initListeners()

        requestPermissionAndInitEngine()
    }

    override fun getLayoutId(): Int = R.layout.activity_live_chat_broadcaster

    override fun getTranslucentStatus(): Boolean = true

    override fun getPageName(): String = getKtString(R.string.video_chat_anchor)


    /**
     * When permission is refused, the confirm dialog either calls this method again, which can
     * repeat indefinitely, or finishes the page. On a grant, initEngine is posted to the UI
     * thread.
     */
    fun requestPermissionAndInitEngine() {
        if (PermissionUtil.isGrantedCall()) {
            initEngine()
        } else {
            PermissionUtil.requestCall(this) { result ->
                if (result) {
                    runOnUiThread {
                        initEngine()
                    }
                } else {
                    showConfirm(this, getString(R.string.grant_webcam_microphone_permissions)) {
                        if (it) requestPermissionAndInitEngine() else finish()
                    }
                }
            }
        }
    }

    /**
     * mFinished is reset before the guard, so token requests are allowed again even when the
     * engine is already built. The order matters: the engine profile and role are set before the
     * preview starts, and the saved switch state is replayed last.
     */
    fun initEngine() {
        mFinished = false
        if (!mIsInitialized) {
            initRtcEngine()
            initBeauty()
            setupLocalVideo()
            toggleLiveChat(mEnableLiveChat)
            mIsInitialized = true
        }
    }


    @CallSuper
    private fun initListeners() {
        // The initial state is set before the listener is attached, so restoring it does not open
        // the confirm dialog.
        cb_enable_live_chat.setChecked(mEnableLiveChat)
        cb_enable_live_chat.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                showConfirm(this, getString(R.string.real_time_picture_open)) {
                    if (it) {
                        toggleLiveChat(true)
                        showCenterToast(getString(R.string.video_chat_is_on))
                    } else {
                        // Unchecking here fires this listener again with false, so declining also
                        // runs toggleLiveChat(false) and shows the closed toast.
                        cb_enable_live_chat.setChecked(false)
                    }
                }
            } else {
                toggleLiveChat(false)
                showCenterToast(getString(R.string.video_chat_is_closed))
            }
        }

        // If the user declines the overlay dialog, closeFloatWindow(true) is called with no
        // overlay showing, and that combination does nothing.
        iv_zoom.setOnClickListener {
            //  折叠
            requestAndOpenFloatWindowPermission()
        }
    }


    /**
     * The zoom button is visible only while chat is enabled, because floating only makes sense
     * while live.
     */
    fun toggleLiveChat(enable: Boolean) {
        mEnableLiveChat = enable
        if (enable) {
            startLiveChat()
            iv_zoom.visibility = View.VISIBLE
        } else {
            stopLiveChat()
            iv_zoom.visibility = View.GONE
        }
    }

    /**
     * Sets up live broadcasting as a broadcaster at 640x360, 24 fps, locked to portrait. Local
     * microphone capture is turned off, so only camera video is sent.
     */
    private fun initRtcEngine() {
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)

        rtcEngine.setVideoEncoderConfiguration(
            VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                VideoEncoderConfiguration.STANDARD_BITRATE,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            )
        )

        rtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER)

        rtcEngine.enableVideo()
        rtcEngine.enableLocalVideo(true)
        rtcEngine.enableLocalAudio(false)
    }

    @CallSuper
    open fun initBeauty() {
        // Beauty is applied only when a stored record exists; otherwise the engine keeps its
        // defaults. The arguments are passed as contrast, lightening, smoothness, redness.
        UserDao.loadBeautyDao()?.let { beauty ->
            rtcEngine.setBeautyEffectOptions(
                true,
                BeautyOptions(
                    beauty.lighteningContrast, beauty.lightening, beauty.smoothness, beauty.redness
                )
            )
        }
    }

    @CallSuper
    open fun setupLocalVideo() {
        // The container is cleared so that a rebuild does not stack a second preview, and the zoom
        // button is raised because the newly added surface would otherwise cover it. HIDDEN mode
        // crops the video to fill the view, and uid 0 marks the local user.
        val surface = RtcEngine.CreateRendererView(this)
        mLocalVideoPreview = surface
        surface?.let {
            fl_local_container.removeAllViews()
            fl_local_container.addView(it)
            iv_zoom.bringToFront() // 置顶
        }
        rtcEngine.setupLocalVideo(
            VideoCanvas(
                mLocalVideoPreview,
                VideoCanvas.RENDER_MODE_HIDDEN, 0
            )
        )

        rtcEngine.startPreview()
    }


    /**
     * A 403 response shows the server message and stops. Any other failure code or network error
     * shows a toast and retries after 1000 ms, repeating until it succeeds or destroy sets
     * mFinished. On success it stores the token, enables video in UserDao and runs the callback,
     * which defaults to a no-op.
     */
    fun requestToken(callback: (BroadcasterToken) -> Unit = {}) {
        if (mFinished) {
            return
        }
        requestApi(
            Api.getApiService().getLivechatBroadcasterToken(),
            object : ObserverResponseListener<BaseResponse<BroadcasterToken>> {
                override fun onNext(t: BaseResponse<BroadcasterToken>?) {
                    logd(TAG, "getLivechatBroadcasterToken.success: ${t!!.data}")
                    if (mFinished) {
                        return
                    }
                    if (t.isOk()) {
                        UserDao.enableVideo = true
                        mBroadcasterToken = t.data
                        callback(t.data)
                    } else {
                        when (t.code) {
                            403 -> {
                                showCenterToast(t.message)
                            }
                            else -> {
                                showCenterToast("${getString(R.string.password_acquisition_failed)}，${t.code}:${t.message}")
                                postDelayed({
                                    requestToken(callback)
                                }, 1000)
                            }
                        }
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    loge(TAG, "getLivechatBroadcasterToken.error", e)
                    showCenterToast("${getString(R.string.rrror_obtaining_password)}: ${e?.localizedMessage}")
                    postDelayed({
                        requestToken(callback)
                    }, 1000)
                }
            })
    }


    /**
     * Both channel listeners call this, but it renews only the live channel, using the live part
     * of the newly fetched token.
     */
    private fun renewToken() {
        requestToken {
            mLiveChannel?.renewToken(mBroadcasterToken!!.live.token)
        }
    }


    /**
     * Does nothing while a live channel exists, so extra token callbacks cannot join twice;
     * publish is called right after the join request is issued.
     */
    open fun joinLiveChannel() {
        if (mLiveChannel != null) {
            return
        }
        mLiveChannel = joinChannel(mBroadcasterToken!!.live, IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER, mLiveChannelListener)
        mLiveChannel?.let { channel ->
            channel.publish()
        }
    }

    private fun joinLiveChatChannel() {
        RtmManager.instance.joinLiveChatChannel()
    }


    private fun joinChannel(
        token: RtcToken,
        role: Int,
        channelListener: IRtcChannelEventHandler
    ): RtcChannel {
        // The role and event handler are set before joinChannel, so callbacks caused by the join
        // reach mLiveChannelListener. The user id from UserDao is used as the uid, and remote
        // audio and video are muted by default, so the broadcaster does not subscribe to other
        // users' streams.
        val channel = rtcEngine.createRtcChannel(token.channel_id)
        channel.setClientRole(role)
        channel.setRtcChannelEventHandler(channelListener)
        val options = ChannelMediaOptions()
        channel.joinChannel(
            token.token,
            "",
            UserDao.userId,
            options
        )
        channel.setDefaultMuteAllRemoteAudioStreams(true)
        channel.setDefaultMuteAllRemoteVideoStreams(true)
        return channel
    }




    /**
     * 倒计时结束后离开直播频道
     * */
    private fun startAutoJoin() {
        // Any previous countdown is disposed first, so at most one runs; the seconds come from
        // UserDao and are converted to Long.
        stopAutoJoin()
        logd(TAG, "startAutoJoin: ${UserDao.liveChatAutoJoinSeconds}s")
        mAutoJoinTimer = countDown(UserDao.liveChatAutoJoinSeconds.toLong(), true) {
            logd(TAG, "startAutoJoin: START")
            leaveLiveChannel()
        }
    }

    private fun stopAutoJoin() {
        mAutoJoinTimer?.let {
            it.dispose()
            mAutoJoinTimer = null
        }
    }



    /**
     * Unpublishes and then leaves, and clears the field straight away so isStartLive turns false
     * and a later join can proceed; the RtcChannel object itself is destroyed in onLeaveChannel.
     * Calling this with no channel does nothing.
     */
    private fun leaveLiveChannel() {
        mLiveChannel?.unpublish()
        leaveChannel(mLiveChannel)
        mLiveChannel = null;
    }

    private fun leaveLiveChatChannel() {
        RtmManager.instance.leaveLiveChatChannel()
    }

    private fun leaveChannel(mChannel: RtcChannel?) {
        mChannel?.let {
            it.leaveChannel()
        }
    }

    private fun startLiveChat() {
        // Skips when already live, so enabling chat again does not fetch a second token.
        if (mLiveChannel == null && mLiveChatChannel == null) {
            requestToken {
                joinLiveChannel()
            }
        }
    }

    /**
     * Runs even when nothing was joined, so destroy, a kickout and turning chat off always post
     * the leave request to the server.
     */
    @CallSuper
    private fun stopLiveChat() {
        leaveLiveChatChannel()
        leaveLiveChannel()

        requestLeaveApi()
    }


    private fun requestLeaveApi() {
        // The result is only logged; a failed leave request is not retried.
        requestApi(Api.getApiService().livechatBroadcasterLeave(), object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(t: BaseResponse<Any>?) {
                logd(TAG, "requestLeaveApi.onNext: ${t?.code}: ${t?.message}")
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                loge(TAG, "requestLeaveApi.onError", e)
            }
        })
    }

    /**
     * 按键监听，拦截返回键, 处理跳转浮窗或者 消耗掉本次按键
     * */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only intercepts back while live. With overlay permission it floats the preview and moves
        // the task back. Without it, accepting opens the permission request, whose result arrives
        // in onActivityResult, and declining finishes the page. Returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && isStartLive()) {
            if (PermissionUtil.isWindowPermission()) {
                openFloatWindow()
            } else {
                showConfirm(this, getString(R.string.back_exit_video_chat)) {
                    if (it) {
                        WindowPermissionCheck.requestOverlayPermission(this)
                    } else {
                        finish()
                    }
                }
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 从通话跳转回该页面, 需要重建 RTC 通话
     * */
    override fun onNewIntent(intent: Intent?) {
        // The overlay is removed first. After a hang-up the engine is destroyed and rebuilt, and
        // because mEnableLiveChat survives destroy, initEngine rejoins the channel. Otherwise the
        // preview surface is moved back from the overlay into the page container.
        super.onNewIntent(intent)
        destroyFloatWindow()
        if (mIsRestoreFromFloatWindow) {
            mIsRestoreFromFloatWindow = false
            // 隐藏浮窗时 销毁 Channel + Engine
            destroy()
            initEngine()
        } else {
            val mainGroup = findViewById<FrameLayout>(R.id.fl_local_container)
            addSurfaceToGroup(mainGroup)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passed on so WindowPermissionCheck can match the request code and report to
        // mWindowPermissionListener.
        WindowPermissionCheck.onActivityResult(this, requestCode, mWindowPermissionListener)
    }

    /**
     * On success with the matching code, the overlay opens. On failure, closeFloatWindow(false)
     * runs with no overlay showing, which starts the page or app again.
     */
    private val mWindowPermissionListener = object : WindowPermissionCheck.OnWindowPermissionListener {
        override fun onSuccess(requestCode: Int) {
            if (requestCode == WindowPermissionCheck.REQUEST_CODE) {
                openFloatWindow()
            }
        }

        override fun onFailure() {
            closeFloatWindow(false)
        }
    }

    private fun requestAndOpenFloatWindowPermission() {
        applyOverlayPermission {
            if (it) {
                openFloatWindow()
            } else {
                closeFloatWindow(true)
            }
        }
    }


    /**
     * If permission is already granted, the callback gets true at once. If the user accepts the
     * dialog, the callback is never called; the outcome comes back through onActivityResult.
     * Declining passes false.
     */
    private fun applyOverlayPermission(callBack: ((result: Boolean) -> Unit)) {
        if (WindowPermissionCheck.checkPermission(this)) {
            callBack(true)
        } else {
            showConfirm(this, getString(R.string.video_chat_open_floating_window), getString(R.string.access_request)) {
                if (it) {
                    WindowPermissionCheck.requestOverlayPermission(this)
                } else {
                    callBack(false)
                }
            }
        }
    }

    private fun addSurfaceToGroup(group: FrameLayout) {
        mLocalVideoPreview?.let {
            // A view can have only one parent, so it is detached before addView; otherwise addView
            // would throw IllegalStateException.
            if (it.parent != null && it.parent is ViewGroup) {
                val parentViewGroup = it.parent as ViewGroup
                parentViewGroup.removeView(it)
            }
            // 是否在另一个surface上层
            it.setZOrderMediaOverlay(true)
            group.addView(it)
        }
    }

    /**
     * Subclasses override this so that closeFloatWindow brings back the subclass page rather than
     * this one.
     */
    open fun getActivityClass(): Class<*> = LiveChatBroadcasterDefaultActivity::class.java

    /**
     * 浮窗服务
     * @param moveToBack 从前台后台回来, 或者直接弹出浮窗时, 需要区分是否需要 手动置入后台
     * */
    private fun openFloatWindow(moveToBack: Boolean = true) {
        // Any existing overlay is torn down first, so only one exists. The overlay is built with
        // the application context and the other party's container hidden. Tapping it clears both
        // containers, which also detaches the preview, and calls closeFloatWindow(false), which
        // brings the page back.
        if (mFloatWindow != null) {
            destroyFloatWindow()
        }

        if (moveToBack) {
            moveTaskToBack(true)
        }

        mFloatWindow = FloatView(BaseApplication.getInstance(), 0, 0)
        val floatView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.alert_float_video_layout, null)
        val mineGroup = floatView.findViewById<FrameLayout>(R.id.surface_view_mine)
        val otherGroup = floatView.findViewById<FrameLayout>(R.id.surface_view_another)
        otherGroup.visibility = View.GONE
        addSurfaceToGroup(mineGroup)
        mFloatWindow?.setElevationShadow(Color.parseColor("#f0ce9e"), 10f)
        mFloatWindow?.addView(floatView)
        mFloatWindow?.addToWindow()

        floatView?.setOnClickListener {
            mineGroup?.removeAllViews()
            otherGroup?.removeAllViews()
            closeFloatWindow(false)
        }
    }

    private fun destroyFloatWindow() {
        // Safe to call with no overlay; it always leaves mFloatWindow null.
        mFloatWindow?.apply {
            removeAllViews()
            removeFromWindow()
        }
        mFloatWindow = null
    }

    @CallSuper
    protected fun closeFloatWindow(finishActivity: Boolean = false) {
        // Traced cases: with an overlay and true, it removes the overlay and moves the task back
        // without relaunching. With no overlay and true, it does nothing. With false, it removes
        // any overlay, then starts the launcher entry if the app is in the background, or this
        // page's class with NEW_TASK if it is in the foreground.
        var showMainActivity = true
        if (mFloatWindow != null) {
            destroyFloatWindow()
            if (finishActivity) {
                showMainActivity = false
                moveTaskToBack(false)
            }
        }

        if (showMainActivity && !finishActivity) {
            if (!AppUtils.isAppForeground()) {
                //调用启动页
                val intent = packageManager.getLaunchIntentForPackage(packageName)
                startActivity(intent)
            } else {
                val intent = Intent(BaseApplication.getInstance(), getActivityClass())
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ActivityUtils.startActivity(intent)
            }
        }
    }

    /**
     * APP 切到前台，关闭浮窗
     * */
    override fun onForeground(activity: Activity?) {
        // Uses false, so every return to the foreground removes the overlay and starts the page
        // again.
        closeFloatWindow()
    }

    /**
     * APP 切到后台，启用浮窗
     * */
    override fun onBackground(activity: Activity?) {
        // Floats only while live and only when overlay permission is already granted; no dialog is
        // shown from the background.
        if (PermissionUtil.isWindowPermission()) {
            if (isStartLive()) {
                openFloatWindow()
            }
        }
    }


    override fun finish() {
        // The overlay is closed with true, so closeFloatWindow moves the task back instead of
        // relaunching the page that is finishing.
        super.finish()
        if (mFloatWindow != null) {
            closeFloatWindow(true)
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebuilds after onPause tore the engine down; the mIsInitialized guard makes this a no-op
        // when the engine is already built.
        if (PermissionUtil.isGrantedCall()) {
            initEngine()
        }
    }

    override fun onPause() {
        super.onPause()
        // While floated, or while live with overlay permission so the float window can take over
        // in the background, the engine keeps running. Otherwise pausing tears it down, and
        // onResume rebuilds it.
        if (!isFloatWindow() && (isFinishing || !(isStartLive() && PermissionUtil.isWindowPermission()))) {
            destroy()
        }
    }

    /**
     * 停止自动加入计时，注销前后台监听，释放 onPause 时保留的引擎
     * */
    override fun onDestroy() {
        super.onDestroy()
        stopAutoJoin()
        AppUtils.unregisterAppStatusChangedListener(this)
        // onPause may already have called destroy, so it is skipped here when the engine is no
        // longer initialized.
        if (mIsInitialized) {
            destroy()
        }
    }

    /**
     *  仅仅销毁通话引擎相关服务
     * */
    @CallSuper
    override fun destroy() {
        // Channels are left and the server is notified before the preview stops and the engine
        // manager is destroyed. Clearing mIsInitialized lets the next initEngine rebuild, and
        // setting mFinished stops pending token retries.
        logd(TAG, "destroy: START")
        stopLiveChat()
        rtcEngine.stopPreview()
        rtcEngineManager.destroy()
        mIsInitialized = false
        mFinished = true
    }

    override fun useEventBus(): Boolean = true

    /**
     * 来电话，结束当前页面
     */
    @CallSuper
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtmCall(event: EventRtmCall) {
        // The flag is set before finish, so code that runs during finishing and teardown can read
        // it.
        mFinishByCall = true
        finish()
    }


    @CallSuper
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRTCKickout(event: EventRTCKickout) {
        // Leaves both channels but keeps mEnableLiveChat and the checkbox unchanged, so a later
        // engine rebuild rejoins.
        stopLiveChat()
    }

    /**
     * 挂断电话 需要恢复
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtmHangUp(event: EventHangUp) {
        // Acts only while floating. The flag makes onNewIntent rebuild the engine after
        // closeFloatWindow(false) starts the page again.
        if (isFloatWindow()) {
            mIsRestoreFromFloatWindow = true
            runOnUiThread { closeFloatWindow(false) }
        }
    }

    /**
     * The RTM live chat is joined only after the live channel join succeeds. Token expiry and
     * token requests fetch a new token, and the channel object is destroyed here once the leave
     * has completed.
     */
    private val mLiveChannelListener = object : IRtcChannelEventHandler() {
        override fun onJoinChannelSuccess(channel: RtcChannel?, uid: Int, elapsed: Int) {
            logd(TAG, "${channel?.channelId()}: mLiveChannelListener.onJoinChannelSuccess")
            joinLiveChatChannel()
        }

        override fun onUserOffline(channel: RtcChannel?, uid: Int, reason: Int) {
            logd(TAG, "${channel?.channelId()}: mLiveChannelListener.onUserOffline: $uid, $reason")
        }

        override fun onTokenPrivilegeWillExpire(channel: RtcChannel?, token: String?) {
            logd(TAG, "${channel?.channelId()}: mLiveChannelListener.onTokenPrivilegeWillExpire")
            renewToken()
        }

        override fun onRequestToken(channel: RtcChannel?) {
            logd(TAG, "${channel?.channelId()}: mLiveChannelListener.onRequestToken")
            renewToken()
        }

        override fun onLeaveChannel(channel: RtcChannel?, stats: IRtcEngineEventHandler.RtcStats?) {
            logd(TAG, "${channel?.channelId()}: mLiveChannelListener.onLeaveChannel")
            channel?.destroy()
        }
    }

    private val mLiveChatChannelListener = object : IRtcChannelEventHandler() {
        override fun onJoinChannelSuccess(channel: RtcChannel?, uid: Int, elapsed: Int) {
            logd(TAG, "${channel?.channelId()}: mLiveChatChannelListener.onJoinChannelSuccess")
        }

        override fun onUserOffline(channel: RtcChannel?, uid: Int, reason: Int) {
            logd(TAG, "${channel?.channelId()}: mLiveChatChannelListener.onUserOffline: $uid, $reason")
        }

        override fun onTokenPrivilegeWillExpire(channel: RtcChannel?, token: String?) {
            logd(TAG, "${channel?.channelId()}: mLiveChatChannelListener.onTokenPrivilegeWillExpire")
            renewToken()
        }

        override fun onRequestToken(channel: RtcChannel?) {
            logd(TAG, "${channel?.channelId()}: mLiveChatChannelListener.onRequestToken")
            renewToken()
        }

        override fun onLeaveChannel(channel: RtcChannel?, stats: IRtcEngineEventHandler.RtcStats?) {
            logd(TAG, "${channel?.channelId()}: mLiveChatChannelListener.onLeaveChannel")
            channel?.destroy()
        }
    }


    /**
     * Read through the singleton on every access rather than kept in a field.
     */
    protected val rtcEngine: RtcEngine get() = rtcEngineManager.rtcEngine

    private val rtcEngineManager: RtcEngineManager get() = RtcEngineManager.instance


    /**
     * Turns true as soon as joinLiveChannel assigns the channel, before the join callback arrives.
     */
    fun isStartLive() = mLiveChannel != null

    fun isFloatWindow() = mFloatWindow != null

}
