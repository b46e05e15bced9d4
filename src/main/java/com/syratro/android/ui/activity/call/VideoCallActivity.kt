/*
 * Runs a one-to-one video call screen on the Agora RtcEngine that the base CallActivity holds,
 * filling in that class's UI and engine hooks. The show*UI methods switch views between the
 * calling, connecting, connected and hung-up states. While calling, they may play the peer's first
 * gallery video, and that player is released once the call is accepted or the screen is destroyed.
 * initEngine configures the engine, builds the local renderer with any stored beauty settings and
 * applies the stored privacy flag, and setupRemoteVideo later adds the remote renderer. The two
 * SurfaceViews move between frame layouts, or into a floating window, through addSurfaceToGroup,
 * which uses the shared mRemoteIsBig flag to decide their placement and z-order.
 */
package com.syratro.android.ui.activity.call

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout

import com.dueeeke.videoplayer.ijk.IjkPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.entity.event.EventHideActivity
import com.syratro.android.entity.user.BeautyDao
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.view.FloatView
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.logd
import com.syratro.android.utils.loge
import com.syratro.android.utils.showConfirm
import com.syratro.android.utils.ImageLoaderUtil

import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.BeautyOptions
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration

import kotlinx.android.synthetic.main.activity_video_talk.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Several methods are open, so a subclass can replace camera switching, engine setup or local
 * preview setup while keeping the UI flow.
 */
open class VideoCallActivity : CallActivity(), View.OnClickListener  {

    override fun getPageName(): String {
        return  getKtString(R.string.video_call)
    }

    /**
     * A subclass that does not override this still reports VideoCallActivity.
     */
    override val activityClass: Class<*> get() {
        return VideoCallActivity::class.java
    }

    /**
     * Created in setupLocalVideo and moved between layouts by addSurfaceToGroup; it is protected
     * so subclasses can reach the same renderer.
     */
    protected var mLocalVideoPreview: SurfaceView ?=  null
    /**
     * Stays null until setupRemoteVideo runs, and addSurfaceToGroup skips it while it is null.
     */
    private var mRemoteVideoPreview: SurfaceView ?=  null
    private var mBeautySettings: BeautyDao ?=  null
    /**
     * Exists only while the calling UI shows a peer that has a gallery video; destroyVideo
     * releases it.
     */
    private var mGalleryVideoView: VideoView<IjkPlayer>? =  null



    open fun switchCamera() {

        rtcEngine.switchCamera()
    }

    /**
     * When true, enablePrivacyVideo mutes nothing; the tv_looked label and icon show the variant
     * that matches this flag.
     */
    private var mEnablePrivacyVideo = true //私密视频通话
    /**
     * Which stream is muted depends on isFemale: one branch mutes or unmutes all incoming remote
     * video, the other mutes or unmutes the outgoing local video. For example, with isFemale false
     * and enable false, muteLocalVideoStream(true) runs, the label becomes see_me and the icon
     * becomes img_look_display.
     */
    private fun enablePrivacyVideo(enable: Boolean) {
        mEnablePrivacyVideo = enable
        if (isFemale){
            tv_looked.text = getString(if (mEnablePrivacyVideo) R.string.txt_don_see_ta else R.string.txt_see_ta)
            rtcEngine.muteAllRemoteVideoStreams(!mEnablePrivacyVideo)
        } else{
            tv_looked.text = getString(if (mEnablePrivacyVideo) R.string.don_see_me else R.string.see_me)
            rtcEngine.muteLocalVideoStream(!mEnablePrivacyVideo)
        }

        //图标
        tv_looked.setCompoundDrawablesWithIntrinsicBounds(if (mEnablePrivacyVideo) R.mipmap.img_look_hide else R.mipmap.img_look_display,
            0,
            0,
            0
        )
    }

    /**
     * Every listener is this activity, so all clicks go through onClick's switch on view id.
     */
    override fun initListeners() {
        tv_zoom.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        tv_beauty_settings.setOnClickListener(this)  //美颜

        tv_hang_up.setOnClickListener(this) //挂断电话
        tv_answer.setOnClickListener(this) //接听
        tv_send_gift.setOnClickListener(this) // 送礼
        tv_looked.setOnClickListener(this) //是否能看到对方
        iv_camera_flip.setOnClickListener(this)//切换镜头
        cb_speakphone_mute.setOnClickListener(this)/**麦克风静音*/
        fl_surface_view_mine.setOnClickListener(this)

    }

    override fun showCallingUI() {
        tv_call_title.visibility = View.VISIBLE //呼叫标题
        iv_disable_video.visibility = View.GONE

        iv_user_welfare.visibility = View.GONE //福利
        tv_looked.visibility = View.GONE //是否能看到对方
        user_layout.visibility = View.VISIBLE //用户布局信息

        tv_zoom.visibility =View.GONE // 最小化
        iv_camera_flip.visibility = View.GONE//切换镜头

        tv_coin_num.visibility = View.VISIBLE

        tv_hang_up_title.visibility = View.VISIBLE
        ll_operate_layout.visibility = View.GONE
        //接听
        ll_answer_layout.visibility = View.VISIBLE
        // Only the callee sees the answer button, and the title wording depends on who started the
        // call.
        if (isCallee){
            tv_answer.visibility = View.VISIBLE
            tv_call_title.text = "${callUserInfo.nick_name}${getString(R.string.want_to_chat_with_you)}"
        }else{
            //自己打电话给别人
            tv_answer.visibility = View.GONE
            tv_call_title.text = "${getString(R.string.txt_calling)}${callUserInfo.nick_name}..."
        }

        // Only the first gallery video is previewed; it loops muted behind the call UI, and a
        // blurred avatar is shown when there is no video.
        if (callUserInfo.gallery.video.size>0){
            // 远端预览视频
            mGalleryVideoView  = VideoView(this)
            mGalleryVideoView?.setLooping(true)

            // The cover field is passed as the file path to extract a mini-sized frame, which then
            // becomes the player's background.
            val coverThumbnail = ThumbnailUtils.createVideoThumbnail(callUserInfo.gallery.video[0].cover, MediaStore.Video.Thumbnails.MINI_KIND)

            mGalleryVideoView?.setBackground(BitmapDrawable(resources,coverThumbnail))

            mGalleryVideoView?.setUrl(callUserInfo.gallery.video[0].url)
            mGalleryVideoView?.start()
            mGalleryVideoView?.setMute(true)
            // Both -1 values are MATCH_PARENT for width and height.
            fl_surface_view_other.addView(mGalleryVideoView,-1,-1)
        }else{
            // 远端预览模糊头像
            ImageLoaderUtil.loadImgBlur(this, iv_remote_thumb, callUserInfo.avatar, R.mipmap.img_speed_chat_bg)
        }
        // When isFemale is true, the placeholder is img_boy_avatar; otherwise it is
        // img_girl_avatar.
        ImageLoaderUtil.loadCircleImgWithPlaceholder(this,iv_user_avatar,
            callUserInfo.avatar,if (isFemale) R.mipmap.img_boy_avatar else R.mipmap.img_girl_avatar)

        tv_nickname?.text = callUserInfo.nick_name
        tv_userid?.text ="ID:${callUserInfo.id}"

        // Joins the per-minute video price and the gold_minute suffix, so a price of 50 reads as
        // "50" followed by that string.
        tv_coin_num?.text = "${callUserInfo.settings.video_price}${getString(R.string.gold_minute)}"
    }

    /**
     * The player reference is cleared after release, so a later call from onDestroy does nothing
     * once showAcceptedUI has already run.
     */
    private fun destroyVideo(){
        if (null != mGalleryVideoView) {
            mGalleryVideoView?.release()
            mGalleryVideoView = null
        }
    }

    /**
     * Disables the answer button and swaps its icon, so it cannot be pressed again while the call
     * connects.
     */
    override fun showAcceptingUI() {
        tv_looked.visibility = View.VISIBLE // 是否能看到对方
        tv_answer.isEnabled = false // 接听按钮
        tv_answer.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.img_call_answer_disable, 0, 0)
        fl_surface_view_mine.visibility = View.VISIBLE
        tv_hang_up_title.text = getString(R.string.connecting)
    }

    override fun showAcceptedUI() {
        // Releases the gallery player before fl_surface_view_other is shown for the remote video.
        destroyVideo()
        ll_operate_layout.visibility = View.VISIBLE // 发送礼物等按钮
        ll_answer_layout.visibility = View.GONE // 接听 挂断按钮
        user_layout.visibility = View.GONE

        tv_coin_num.visibility = View.GONE
        fl_surface_view_other.visibility = View.VISIBLE
        tv_zoom.visibility = View.VISIBLE // 最小化
        tv_send_gift.visibility = View.VISIBLE// 送礼物按钮
        tv_beauty_settings.visibility = View.GONE //美颜

        tv_time.visibility = View.VISIBLE
        tv_looked.visibility = View.VISIBLE // 是否能看到对方
        iv_camera_flip.visibility = View.VISIBLE //切换镜头


        cb_speakphone_mute.visibility = View.VISIBLE //静音

        tv_hang_up_title.text = getString(R.string.connected)
        tv_hang_up_title.visibility = View.GONE
        // The peer's nickname is inserted into the format resource.
        tv_call_title.text = String.format(getString(R.string.orthodox_x_video_calls),callUserInfo.nick_name)
    }

    /**
     * Disables the hang-up button and hides the timer once the peer ends the call.
     */
    override fun showBeHangUpUI() {
        // 对方挂断
        tv_hang_up_title.text = getString(R.string.hanging_up)
        tv_hang_up_title.visibility = View.VISIBLE
        tv_hang_up.isEnabled = false
        tv_time.visibility = View.GONE
    }

    override fun showHangUpUI() {
        tv_hang_up_title.text = getString(R.string.hung_up)
    }

    /**
     * 初始化引擎
     */
    override fun initEngine() {
        // The order matters: the engine is configured first, then setupLocalVideo applies the
        // beauty settings and starts the preview. Last, the stored flag (enableSeeHe when
        // isFemale, enableSeeMe otherwise) sets the stream that the matching enablePrivacyVideo
        // branch controls.
        initRtcEngine()
        setupLocalVideo()

        enablePrivacyVideo(if (isFemale) UserDao.enableSeeHe else UserDao.enableSeeMe)
    }

    override fun setTimerText(text: String) {
        // While calling, the countdown replaces the hang-up title; in every other mode it goes to
        // tv_time, which only showAcceptedUI makes visible.
        if (viewMode == ViewMode.CALLING) {
            // 拨打中倒计时, 放到标题
            tv_hang_up_title.text = text
        } else {
            tv_time.text = text
        }
    }

    /**
     * This hook does nothing for video calls, which handle the remote side in setupRemoteVideo.
     */
    override fun setupRemoteAudio(userId: Int) {
        logd(TAG, "setupRemoteAudio: 视频通话，不作处理")
    }


    /**
     * 初始化对方数据
     */
    override  fun setupRemoteVideo( userId: Int) {
        logd(TAG, "setupRemoteVideo")
        // A new renderer is built for each call, and removeAllViews clears any earlier child of
        // fl_surface_view_other, such as the gallery VideoView.
        mRemoteVideoPreview = RtcEngine.CreateRendererView(baseContext)
        // RENDER_MODE_HIDDEN fills the view and crops the overflow, and userId binds this canvas
        // to that remote user's stream.
        rtcEngine?.setupRemoteVideo(VideoCanvas(mRemoteVideoPreview, VideoCanvas.RENDER_MODE_HIDDEN, userId))
        fl_surface_view_other.removeAllViews()
        fl_surface_view_other.addView(mRemoteVideoPreview)
    }
    /**
     * 初始化rtc引擎
     */
     open fun initRtcEngine() {
        // The live-broadcasting profile with the broadcaster role lets this side publish as well
        // as receive. Video is encoded at 640x360 and 30 fps with the orientation fixed to
        // portrait, and audio goes to the speakerphone by default.
        rtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        rtcEngine?.setVideoEncoderConfiguration(
            VideoEncoderConfiguration(VideoEncoderConfiguration.VD_640x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
            )
        )
        rtcEngine?.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER)
        rtcEngine?.enableVideo()
        rtcEngine?.enableLocalAudio(true)
        rtcEngine?.setDefaultAudioRoutetoSpeakerphone(true)
    }

    /**
     * 设置本地主播预览链
     */
    open fun setupLocalVideo() {
        logd(TAG, "setupLocalVideo")

        // The beauty options are applied before the renderer is created and the preview starts.
        initBeautySettings()

        mLocalVideoPreview = RtcEngine.CreateRendererView(baseContext)
        mLocalVideoPreview?.apply {
            fl_surface_view_mine.removeAllViews()
            fl_surface_view_mine.addView(this)
            // Putting the local surface on top keeps it visible over the remote SurfaceView, which
            // matches the initial mRemoteIsBig = true arrangement.
            setZOrderOnTop(true)
        }

        // 设置本地视图.
        rtcEngine?.setupLocalVideo(VideoCanvas(mLocalVideoPreview, VideoCanvas.RENDER_MODE_HIDDEN, 0))

        //使能实时视频预览。
        rtcEngine?.startPreview()
    }

    /**
     * 初始化美颜
     */
    private fun initBeautySettings() {
        // The value is assigned to mBeautySettings and also kept as get, so the null check covers
        // get!!; when nothing is stored, no beauty options are set.
        val get = UserDao.loadBeautyDao().also { mBeautySettings = it }
        if (mBeautySettings != null) {
            rtcEngine?.setBeautyEffectOptions(//视频设置美化效果
                true, BeautyOptions(
                    get!!.lighteningContrast,  //对比度
                    get.lightening, //美白
                    get.smoothness,  //平滑
                    get.redness //红润
                )
            )
        }
    }

    /**
     * 收到 EventHideActivity 事件时检查并打开悬浮窗。
     * 依赖于 EventBus 框架。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventWindowPermissionCheck(event: EventHideActivity) {
        //hide: 是否隐藏activity
        if  (event.hide) {
            // The user must confirm in the dialog before the float-window permission is requested;
            // when hide is false, the request happens straight away.
            showConfirm(this,getString(R.string.open_application_floating_window)) { allow ->
                if (allow) {
                    requestAndOpenFloatWindowPermission()
                }
            }
        }
        else {
            requestAndOpenFloatWindowPermission()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.cb_speakphone_mute -> {
                // 麦克风静音
                loge("cb_speakphone_mute: ${(v as CheckBox).isChecked}")
                rtcEngine?.muteLocalAudioStream(v.isChecked)
            }
            R.id.iv_camera_flip -> {
                //切换镜头
                switchCamera()
            }
            R.id.fl_surface_view_mine  -> {
                // Tapping the local frame swaps the two renderers between the frames.
                switchBigSmallWindow()
            }
            R.id.tv_send_gift -> {
                //送礼物按钮
                showGiftBox()
            }

            R.id.tv_looked -> {
                //是否能看到对方
                enablePrivacyVideo(!mEnablePrivacyVideo)
            }
            // Cancel and hang-up both end the call through hangUp.
            R.id.tv_cancel, R.id.tv_hang_up ->  {
                // 结束通话
                hangUp()
            }
            R.id.tv_answer -> {
                // 接听
                accept()
            }
            //最小化页面
            R.id.tv_zoom -> {
                requestAndOpenFloatWindowPermission()
            }
        }
    }

    //点击交换 大小窗口
    private var mRemoteIsBig = true // 是否远端的窗口最大

    private fun switchBigSmallWindow() {
        // The flag is flipped before the surfaces are placed. For example, going to false puts the
        // remote renderer into fl_surface_view_mine with z-order on top, and puts the local
        // renderer into fl_surface_view_other below it.
        mRemoteIsBig = !mRemoteIsBig
        if (mRemoteIsBig) {
            addSurfaceToGroup(fl_surface_view_other,fl_surface_view_mine)

        } else {
            addSurfaceToGroup(fl_surface_view_mine,fl_surface_view_other)
        }
    }


    override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        super.onRemoteVideoStateChanged(uid, state, reason, elapsed)
        // Only reason code 5 while in the floating window triggers this; it reapplies the current
        // privacy state to the engine and the label.
        if (reason == 5) {
            if (inFloatWindow) enablePrivacyVideo(mEnablePrivacyVideo)
        }
    }

    // 推到后台再返回时onStop --> onNewIntent --> onStart
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only in ACCEPTED mode are the renderers pulled back into the activity's frames, such as
        // from the floating window, following the current mRemoteIsBig.
        if (viewMode == ViewMode.ACCEPTED) {
            if (mRemoteIsBig){
                addSurfaceToGroup(fl_surface_view_other,fl_surface_view_mine)
            }
            else{
                addSurfaceToGroup(fl_surface_view_mine,fl_surface_view_other)
            }
        }
    }

    // 重新从后台返回时, 或者切换 大小窗口时候, 重新开始预览
    private fun addSurfaceToGroup(mineLayout: FrameLayout?, otherLayout: FrameLayout?) {
        mRemoteVideoPreview?.also {
            if (it.parent != null && it.parent is ViewGroup) {
                (it.parent as ViewGroup).removeView(it)
            }
            it.setZOrderOnTop(!mRemoteIsBig)
            it.setZOrderMediaOverlay(!mRemoteIsBig)
            mineLayout?.addView(it)
        }

        mLocalVideoPreview?.also{
            if (it.parent != null && it.parent is ViewGroup) {
                (it.parent as ViewGroup).removeView(it)
            }
            it.setZOrderOnTop(mRemoteIsBig)
            it.setZOrderMediaOverlay(mRemoteIsBig)
            otherLayout?.addView(it)
        }


    }

    //切换到悬浮窗
    override fun switchFloatWindow() {
        // Returns early if the floating window already exists, so a second floating window is
        // never built.
        if (inFloatWindow) return

        // The task goes to the background, and the floating view and layout are built with the
        // application instance as their context.
        moveTaskToBack(true)
        mFloatWindow = FloatView(BaseApplication.getInstance(), 0, 0)
        val view = LayoutInflater.from(BaseApplication.getInstance())
            .inflate(R.layout.alert_float_video_layout, null)

        val mineLayout = view.findViewById<View>(R.id.surface_view_mine) as FrameLayout?
        val otherLayout = view.findViewById<View>(R.id.surface_view_another) as FrameLayout?

        addSurfaceToGroup(mineLayout,otherLayout)

        //设置悬浮窗按钮的阴影
        mFloatWindow?.setElevationShadow(Color.parseColor("#f0ce9e"), 10f)
        mFloatWindow?.addView(view)
        mFloatWindow?.addToWindow()

        // Tapping the floating window empties both of its frames, so the surfaces have no parent
        // and addSurfaceToGroup can place them again.
        view?.setOnClickListener(View.OnClickListener {
            //点击悬浮窗口, 清除渲染器
            mineLayout?.removeAllViews()
            otherLayout?.removeAllViews()
            closeFloatWindow(false)
        })
    }

    override fun finish() {
        super.finish()

        // Stops the local camera preview that setupLocalVideo started.
        rtcEngine?.stopPreview()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the gallery player if the call ended before showAcceptedUI could do so.
        destroyVideo()
    }


    override fun getLayoutId(): Int {
        // Supplies the layout whose synthetic view references this class uses.
        return R.layout.activity_video_talk
    }
}
