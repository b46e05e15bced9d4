/*
 * Shows up to two remote broadcaster video feeds side by side for a viewer. It picks broadcaster
 * ids from a fetched list and joins each broadcaster's channel with a fetched token. Once call
 * permission is granted, initEngine sets the shared RTC engine up as a receive-only audience
 * client, loads the ids and starts the auto-refresh countdown. refreshAllBroadcasters takes slots
 * out of mIdleSlots and reserves their ids in mRenderBroadcasters, and Broadcaster.destroy hands a
 * slot back through releaseSlot. mFinished is set on finish and pause and cleared on resume; while
 * it is set, loads and refreshes return early.
 */
package com.syratro.android.ui.activity.livechat

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.DisplayMetrics
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.syratro.android.R
import com.syratro.android.agora.rtc.RtcEngineManager
import com.syratro.android.base.BaseActivity
import com.syratro.android.entity.event.EventRtmCall
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.entity.livechat.BroadcasterIdList
import com.syratro.android.entity.livechat.BroadcasterToken
import com.syratro.android.entity.user.LoginUserInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserConfig
import com.syratro.android.model.user.UserDao
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.PermissionUtil
import com.syratro.android.utils.countDown
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.postDelayed
import com.syratro.android.utils.requestApi

import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcChannel
import io.agora.rtc.RtcEngine
import io.agora.rtc.models.ChannelMediaOptions
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration
import io.reactivex.disposables.Disposable

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Also acts as the click listener for the help-close, manual-refresh and open buttons, all handled
 * in onClick.
 */
class LiveChatAudienceActivity : BaseActivity(), View.OnClickListener {

    companion object {

        private val DEBUG = false
        /**
         * Starts the screen from whatever activity ActivityUtils reports as topmost, for callers
         * that hold no Activity.
         */
        fun action() {
            action(ActivityUtils.getTopActivity())
        }

        fun action(activity: Activity) {
            activity.startActivity(Intent(activity, LiveChatAudienceActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_live_chat_audience
    }

    override fun getPageName(): String {
        return getKtString(R.string.video_chat_audience)
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun getTranslucentStatus(): Boolean {
        return false
    }


    /**
     * Pool of ids that refreshes pick from; when it is null or empty, refreshAllBroadcasters
     * reloads ids instead of rendering. destoryBroadcaster removes single ids from it and
     * destroyLiveChat empties it.
     */
    var mBroadcasterIdList: BroadcasterIdList? = null

    private var mCurrentUser: LoginUserInfo? = null

    /**
     * Looked up through RtcEngineManager.instance on every access rather than kept in a field.
     */
    private val rtcEngineManager: RtcEngineManager
        get() = RtcEngineManager.instance

    val rtcEngine: RtcEngine
        get() = rtcEngineManager.rtcEngine


    /** Seconds between automatic refreshes of the shown broadcasters  */
    private var mAutoRefreshSeconds = UserDao.liveChatAutoRefreshSeconds

    /** Handles the events of the joined broadcaster channels  */
    val mChannelEventHandler = ChannelEventHandler(this)


    private var mScreenWidth: Int = 0

    private var mScreenHeight: Int = 0

    /**
     * Half the screen width so the two slots fit side by side; calculateVideoSize sets it before
     * setVideoSize reads it.
     */
    private var mVideoWidth: Int = 0

    private var mVideoHeight: Int = 0

    /**
     * Height-to-width factor for each slot: a 1080-pixel-wide screen gives slots 540 wide and 540
     * × 1.7234043 ≈ 930.6, truncated to 930 pixels high.
     */
    private val mReferenceSize = 1.7234043f

    /**
     * Countdown from timerRefresh; stopProgress disposes it and sets it to null, and timerRefresh
     * calls stopProgress first, so only one countdown is live at a time.
     */
    private var mProgressTimer: Disposable? = null

    private var mProgressAnimator: ValueAnimator? = null

    /**
     * Guard checked by loadBroadcasterIds, refreshAllBroadcasters and refreshBroadcaster, so
     * callbacks that arrive after pause or finish start no new work.
     */
    private var mFinished: Boolean = false

    /**
     * Set by loadBroadcasterIdsDelay when it posts a delayed reload; while it is true, further
     * calls post nothing more.
     */
    var mHasPendingRequestApi = false

    /** The info of all remote broadcaster  */
    var mRenderBroadcasters: MutableMap<Int?, Broadcaster?> = Collections.synchronizedMap(HashMap())

    /**
     * True only when both slots created in initUIAndEvent are idle, meaning nothing is loading or
     * shown; loadBroadcasterIds shows the full-screen loading view only in that case.
     */
    val allSlotIdled: Boolean
        get() {
            return mIdleSlots.size == 2
        }


    /**
     * The sizes must be computed before initUIAndEvent, because setVideoSize reads mVideoWidth and
     * mVideoHeight; with their initial 0 both frames would be sized to nothing.
     */
    override fun initView() {

        initUserInfo()

        calculateVideoSize()

        initUIAndEvent()

        requestPermissionAndInitEngine()

    }

    private fun initUIAndEvent() {

        setVideoSize(findViewById(R.id.fl_video_left_container), true)
        // The right frame is offset by screen width minus video width, e.g. 1080 − 540 = 540, so
        // it sits flush against the right edge.
        setVideoSize(findViewById(R.id.fl_video_right_container), false)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_refresh).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_live_chat_open).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.rl_help).visibility = if (UserDao.liveChatHelpShowed) View.GONE else View.VISIBLE

        // Both frames start out idle. BroadcasterSlot reads each frame's children by index, so the
        // layout's child order must match.
        mIdleSlots.addAll(listOf(BroadcasterSlot(findViewById<View>(R.id.fl_video_left_container) as FrameLayout),
                BroadcasterSlot(findViewById<View>(R.id.fl_video_right_container) as FrameLayout)))

    }

    /**
     * initEngine runs here only when permission is already granted; otherwise
     * PermissionRequestCallback receives the request's outcome.
     */
    fun requestPermissionAndInitEngine() {
        if (PermissionUtil.isGrantedCall()) {
            initEngine()
        } else {
            PermissionUtil.requestCall(this,
                    PermissionRequestCallback(this))
        }
    }

    /**
     * Also called from onResume, so each resume sets the engine up again, reloads ids and restarts
     * the countdown after onPause has torn them down.
     */
    fun initEngine() {

        initRtcEngine()

        initData()

        timerRefresh()
    }

    /**
     * Sets the engine up as a pure viewer: live-broadcasting profile, audience role and video
     * enabled for remote streams. Local camera and microphone are switched off.
     */
    private fun initRtcEngine() {

        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)

        rtcEngine.setVideoEncoderConfiguration(VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_320x240,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT))

        rtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_AUDIENCE)

        rtcEngine.enableVideo()

        rtcEngine.muteAllRemoteVideoStreams(false)

        rtcEngine.enableLocalVideo(false)

        rtcEngine.enableLocalAudio(false)

    }

    /**
     * These three show-methods each make exactly one of the loading, empty and data panels
     * visible. Only showDataUI also shows the refresh bar and timer row.
     */
    private fun showInitLoadingUI() {

        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.fl_video_container).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pb_refresh).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_timer_refresh).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_init_loading).visibility = View.VISIBLE
    }

    fun showEmptyUI() {

        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.fl_video_container).visibility = View.GONE
        findViewById<ProgressBar>(R.id.pb_refresh).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_timer_refresh).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_init_loading).visibility = View.GONE
    }

    private fun showDataUI() {

        findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.fl_video_container).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.pb_refresh).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_timer_refresh).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_init_loading).visibility = View.GONE
    }

    /**
     * Requires a logged-in user: the !! operators throw if UserDao.loginUserInfo() returns null.
     */
    private fun initUserInfo() {
        mCurrentUser = UserDao.loginUserInfo()

        ImageLoaderUtil.loadCircleImgWithPlaceholder(this, findViewById<View>(R.id.iv_avatar) as ImageView, mCurrentUser!!.headimg, UserDao.getDefaultAvatar())
        findViewById<TextView>(R.id.tv_nickName).text = mCurrentUser!!.name
    }

    private fun initData() {
        loadBroadcasterIds()
    }

    private fun calculateVideoSize() {

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        mScreenHeight = metrics.heightPixels
        mScreenWidth = metrics.widthPixels

        mVideoWidth = mScreenWidth / 2
        mVideoHeight = (mVideoWidth * mReferenceSize).toInt()
    }

    private fun setVideoSize(videoLayout: FrameLayout, isLeft: Boolean) {
        val params = videoLayout.layoutParams as RelativeLayout.LayoutParams

        params.width = mVideoWidth
        params.height = mVideoHeight
        params.leftMargin = if (isLeft) 0 else mScreenWidth - mVideoWidth

        videoLayout.layoutParams = params
    }

    /**
     * Only issues the request; BroadcasterIdsListener receives the response along with this
     * activity.
     */
    private fun loadBroadcasterIds() {
        if (mFinished) {
            return
        }

        if (allSlotIdled) {
            showInitLoadingUI()
        }
        requestApi(Api.getApiService().getLivechatBroadcasterIds(),
                BroadcasterIdsListener(this))
    }

    /**
     * Schedules a reload of the broadcaster ids unless one is already pending
     */
    private fun loadBroadcasterIdsDelay(delaySecond: Int = 3) {
        synchronized(mHasPendingRequestApi) {
            if (!mHasPendingRequestApi) {
                mHasPendingRequestApi = true
                // delaySecond is converted to milliseconds, so the default 3 posts the reload 3000
                // ms later.
                postDelayed({ loadBroadcasterIds() }, delaySecond * 1000.toLong())
            }
        }

    }

    /**
     * Each Broadcaster.destroy leaves its channel and puts its slot back into mIdleSlots. Entries
     * still holding null, which are ids reserved before their token arrived, are simply dropped by
     * clear.
     */
    fun clearSlots() {
        if (mRenderBroadcasters.isEmpty()) {
            return
        }
        for (broadcastId in mRenderBroadcasters.keys) {
            val broadcaster = mRenderBroadcasters[broadcastId]
            broadcaster?.destroy()
        }
        mRenderBroadcasters.clear()
    }

    /**
     * Public entry that forwards to refreshAllBroadcasters. Passing true makes an empty id list
     * reload at once rather than after a delay.
     */
    fun refreshAllBroadcastersSync(sync: Boolean = false) {
        refreshAllBroadcasters(sync)
    }

    /**
     * Fills every idle slot with an id that is not already in mRenderBroadcasters.
     */
    private fun refreshAllBroadcasters(sync: Boolean = false) {

        if (mFinished) {
            return
        }

        if (mIdleSlots.size == 0) {
            return
        }

        // No ids to choose from: a synchronous call such as the manual refresh reloads now, while
        // other callers schedule a delayed reload.
        if (mBroadcasterIdList == null || mBroadcasterIdList!!.size == 0) {
            if (sync) {
                loadBroadcasterIds()
            } else {
                loadBroadcasterIdsDelay()
            }
            return
        }

        showDataUI()

        // Each pass reserves the id with a null value before the token request, so later passes
        // skip it and setupRemoteVideo treats it as wanted. The slot leaves mIdleSlots only after
        // refreshBroadcaster has been called with it.
        while (mIdleSlots.size > 0) {
            val broadcastId = if (mBroadcasterIdList != null) mBroadcasterIdList!!.takeRandom() else null
            // An id of 0 stops the filling, leaving the remaining slots idle.
            if (broadcastId != null && broadcastId == 0) {
                break
            }
            if (mRenderBroadcasters.containsKey(broadcastId)) {
                continue
            }
            mRenderBroadcasters.put(broadcastId, null)

            val slot = mIdleSlots.first()
            refreshBroadcaster(broadcastId!!, slot)

            mIdleSlots.remove(slot)
        }


        // A slot that is still idle leads to a delayed id reload.
        if (mIdleSlots.isNotEmpty()) {
            loadBroadcasterIdsDelay()
        }

    }

    /** The slots to render broadcaster  */
    private var mIdleSlots: MutableList<BroadcasterSlot> = Collections.synchronizedList(ArrayList())

    /**
     * When empty is true the slot returns to its loading look. The contains check keeps a slot
     * from being listed twice, which allSlotIdled's count of 2 relies on.
     */
    private fun releaseSlot(slot: BroadcasterSlot, empty: Boolean = true) {
        if (empty) {
            slot.showLoading()
        }

        if (!mIdleSlots.contains(slot)) {
            mIdleSlots.add(slot)
        }
    }

    /**
     * Shows the id in the slot's loading text and requests that broadcaster's token.
     * BroadcasterTokenListener receives the id and the slot to carry on.
     */
    fun refreshBroadcaster(broadcastId: Int, slot: BroadcasterSlot) {
        if (mFinished) {
            return
        }

        slot.showLoading(broadcastId)

        requestApi(Api.getApiService().getLivechatBroadcasterToken(broadcastId, true),
                BroadcasterTokenListener(this, broadcastId, slot))

    }

    /**
     * Animates the bar's progress property to the target with ease-in-out timing over seconds ×
     * 1000 ms.
     */
    private fun startProgressAnimation(progressBar: ProgressBar, progress: Int, seconds: Int): ObjectAnimator {
        val anim = ObjectAnimator.ofInt(progressBar, "progress", progress)
        anim.duration = seconds * 1000.toLong()
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.start()

        return anim
    }

    /**
     * Runs a value from 0 to progress, e.g. 0 to 100 over 30 s; each update goes to
     * ProgressUpdateListener, which holds the bar.
     */
    private fun startAnimation(progressBar: ProgressBar, progress: Int, seconds: Int): ValueAnimator {
        val animator = ValueAnimator.ofInt(0, progress).setDuration(seconds * 1000.toLong())
        animator.addUpdateListener(ProgressUpdateListener(progressBar))
        animator.start()
        return animator
    }

    /**
     * end() jumps the animator to its final value before it is dropped, and then the bar is reset
     * to 0.
     */
    fun stopProgress() {
        if (mProgressTimer != null) {
            mProgressTimer!!.dispose()
            mProgressTimer = null
        }
        if (mProgressAnimator != null) {
            mProgressAnimator!!.end()
            mProgressAnimator = null
        }
        findViewById<ProgressBar>(R.id.pb_refresh).progress = 0
    }

    /**
     * The bar animation and the countdown both run for mAutoRefreshSeconds, so the bar reaches 100
     * as the countdown ends. TimerRefreshNext and TimerRefreshFinish each receive this activity.
     */
    fun timerRefresh() {

        stopProgress()
        findViewById<ProgressBar>(R.id.pb_refresh).progress = 0

        mProgressAnimator = startAnimation(findViewById(R.id.pb_refresh),
                100,
                mAutoRefreshSeconds)

        mProgressTimer = countDown(mAutoRefreshSeconds.toLong(),
                true,
                TimerRefreshNext(this),
                TimerRefreshFinish(this))

    }

    /**
     * Sets the guard as well, so any callback that is still pending finds the screen finished.
     */
    override fun finish() {
        super.finish()
        mFinished = true
    }

    override fun onClick(v: View?) {

        when (v?.id) {

            R.id.iv_live_chat_open -> {
                LiveChatBroadcasterActivity.action()
            }

            // Manual refresh: stops the bar, frees both slots, reloads ids immediately if the list
            // is empty, then restarts the countdown.
            R.id.tv_refresh -> {
                stopProgress()
                clearSlots()
                refreshAllBroadcastersSync(true)
                timerRefresh()
            }

            // Stores the flag that initUIAndEvent checks, so the help panel stays hidden on later
            // launches.
            R.id.iv_close -> {
                UserDao.liveChatHelpShowed = true
                findViewById<RelativeLayout>(R.id.rl_help).visibility = View.GONE
            }

            else -> {
            }
        }

    }

    /**
     * Runs on every pause, not only on leaving the screen. It releases the engine, timers, slots
     * and ids, and onResume rebuilds them through initEngine.
     */
    override fun onPause() {
        super.onPause()
        mFinished = true
        destroyLiveChat()
    }

    override fun onResume() {
        super.onResume()
        mFinished = false
        if (PermissionUtil.isGrantedCall()) {
            initEngine()
        }
    }

    /**
     * Removes the broadcaster from both the rendered map and the id list, so
     * refreshAllBroadcasters no longer finds that id in mBroadcasterIdList.
     */
    fun destoryBroadcaster(broadcaster: Broadcaster) {
        broadcaster.destroy()

        if (mRenderBroadcasters.containsKey(broadcaster.broadcastId)) {
            mRenderBroadcasters.remove(broadcaster.broadcastId)
        }
        if (mBroadcasterIdList != null) {
            if (mBroadcasterIdList!!.contains(broadcaster.broadcastId)) {
                mBroadcasterIdList!!.remove(broadcaster.broadcastId)
            }
        }
    }

    /**
     * Destroys the engine first, then stops the timers. clearSlots then leaves every channel and
     * frees the slots.
     */
    private fun destroyLiveChat() {
        rtcEngineManager.destroy()

        stopProgress()

        clearSlots()

        if (mBroadcasterIdList != null) {
            mBroadcasterIdList!!.clear()
        }
    }

    /**
     * Only a uid still reserved in mRenderBroadcasters is shown. A channel whose uid was cleared
     * in the meantime, for example by a manual refresh, is left and destroyed. A uid whose entry
     * is still null does nothing.
     */
    fun setupRemoteVideo(rtcChannel: RtcChannel, uid: Int) {

        if (!mRenderBroadcasters.containsKey(uid)) {
            rtcChannel.leaveChannel()
            rtcChannel.destroy()
            return
        }

        val broadcaster = mRenderBroadcasters[uid]
        broadcaster?.joinChannelSuccess()
        broadcaster?.preview(this)
    }

    /**
     * Any EventRtmCall closes this screen, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtmCall(event: EventRtmCall) {
        finish()
    }

    /**
     * One joined broadcaster channel bound to a slot; destroy leaves and destroys the channel and
     * gives the slot back.
     */
    inner class Broadcaster(val slot: BroadcasterSlot,
                            val broadcastId: Int,
                            val rtcChannel: RtcChannel,
                            val token: BroadcasterToken) {

        var lastRemoteVideoState = 0

        var mIsJoinSuccess = false
        private var mJoinTimer: Disposable? = null
        private var mJoinChannelTime: Long = 0

        fun destroy() {
            rtcChannel.leaveChannel()
            rtcChannel.destroy()

            slot.release()
        }

        /**
         * Joins with the fetched token under the current user's id and starts a countdown of
         * liveChatJoinTimeoutSeconds. joinChannelSuccess cancels it; if it is not cancelled,
         * JoinTimeoutCallback runs.
         */
        fun joinChannel() {
            rtcChannel.joinChannel(token.live.token, "",
                    UserDao.userId,
                    ChannelMediaOptions())
            mJoinChannelTime = System.currentTimeMillis()


            mJoinTimer = countDown(UserDao.liveChatJoinTimeoutSeconds.toLong(),
                    true,
                    {},
                    JoinTimeoutCallback(this))
        }

        fun joinChannelSuccess() {
            mIsJoinSuccess = true
            if (mJoinTimer != null) {
                mJoinTimer!!.dispose()
                mJoinTimer = null
            }
        }

        /**
         * Renders the video into the slot and wires the slot's refresh button to
         * PreviewRefreshCallback for this broadcaster.
         */
        fun preview(context: Context) {

            slot.preview(context, this)

            slot.setRefreshListener(PreviewRefreshCallback(this))

        }
    }

    /**
     * The layout's first four children must be, in order: a ProgressBar, a TextView, the user info
     * view and an ImageView. The casts throw otherwise.
     */
    inner class BroadcasterSlot(val layout: FrameLayout) {

        private var mProgressBar: ProgressBar = layout.getChildAt(0) as ProgressBar
        private var mProgressBarText: TextView = layout.getChildAt(1) as TextView
        private var mUserView: View = layout.getChildAt(2)
        private var mRefresh: ImageView = layout.getChildAt(3) as ImageView

        private var mVideoPreviewView: SurfaceView? = null

        /**
         * Passes empty = false, so the slot goes back to the idle list without switching to its
         * loading look.
         */
        fun release() {

            removePreview()

            this@LiveChatAudienceActivity.releaseSlot(this, false)
        }

        /**
         * Clears the overlay flag and the click listener before detaching the surface from the
         * layout.
         */
        fun removePreview() {
            if (mVideoPreviewView != null) {
                mVideoPreviewView?.setZOrderMediaOverlay(false)

                mVideoPreviewView?.setOnClickListener(null)

                layout.removeView(mVideoPreviewView)
            }
        }

        /**
         * Creates a new SurfaceView and binds it to the broadcaster's channel id and uid. Hidden
         * render mode fills the view and crops the overflow. setRenderView then lays the view out.
         */
        fun preview(context: Context, broadcaster: Broadcaster) {
            mVideoPreviewView = RtcEngine.CreateRendererView(context)
            RtcEngineManager.instance.rtcEngine.setupRemoteVideo(VideoCanvas(mVideoPreviewView, VideoCanvas.RENDER_MODE_HIDDEN,
                    broadcaster.rtcChannel.channelId(), broadcaster.broadcastId))
            setRenderView(mVideoPreviewView!!, broadcaster.token.user)

            mVideoPreviewView?.setOnClickListener(PreviewClickListener(context, broadcaster))
        }

        /**
         * With an id above 0, the text names the id being loaded; the default 0 clears the text.
         */
        fun showLoading(broadcastId: Int = 0) {
            removePreview()

            mProgressBar.visibility = View.VISIBLE

            mProgressBarText.visibility = View.VISIBLE
            if (broadcastId > 0) {
                mProgressBarText.text = "正在加载用户：$broadcastId"
            } else {
                mProgressBarText.text = ""
            }

            mUserView.visibility = View.GONE
            mRefresh.visibility = View.GONE
        }

        fun showEmpty() {
            removePreview()

            mProgressBar.visibility = View.GONE

            mProgressBarText.visibility = View.VISIBLE
            mProgressBarText.text = "无"


            mUserView.visibility = View.GONE
            mRefresh.visibility = View.GONE
        }

        /**
         * The surface is added at full size. setZOrderMediaOverlay(true) lifts it above other
         * surfaces, and bringToFront then puts the user info and the refresh button over it.
         */
        fun setRenderView(view: SurfaceView, user: AnchorInfo) {
            removePreview()

            mProgressBar.visibility = View.GONE
            mProgressBarText.visibility = View.GONE

            layout.addView(view, FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
            view.setZOrderMediaOverlay(true)

            mUserView.visibility = View.VISIBLE
            mUserView.bringToFront()

            mUserView.findViewById<ImageView>(R.id.iv_user_avatar)?.let {
                // The placeholder avatar depends on the broadcaster's gender value.
                ImageLoaderUtil.loadCircleImgWithPlaceholder(view.context, it, user.avatar, UserDao.genderDefaultAvatar(user.gender.value))
            }

            mUserView.findViewById<TextView>(R.id.tv_user_nickname)?.let {
                it.text = user.nick_name
            }

            mUserView.findViewById<TextView>(R.id.tv_user_age)?.let {
                it.text = user.age.toString()
                UserConfig.setGenderStyle(it, user.gender.value)
            }

            mRefresh.visibility = View.VISIBLE
            mRefresh.bringToFront()
        }

        /**
         * Replaces any earlier click listener on the refresh button with one that wraps the
         * callback.
         */
        fun setRefreshListener(callback: () -> Unit) {
            mRefresh.setOnClickListener(RefreshClickListener(callback))
        }

    }
}
