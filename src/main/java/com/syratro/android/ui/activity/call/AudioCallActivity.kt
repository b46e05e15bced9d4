/*
 * Audio-only call screen built on CallActivity: it sets the engine up for voice-only communication
 * and fills in the base class's UI hooks for the calling, connecting, connected and hang-up
 * states. All six buttons share one click handler, which dispatches by view id. Arriving remote
 * audio is taken as the sign that the call is live and switches the screen to ACCEPTED mode. A
 * floating window shows a running call timer while the task is in the background. A more-menu
 * popup toggles speakerphone and local mute, and mMenuValues keeps those choices between popups.
 */
package com.syratro.android.ui.activity.call

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.ui.popup.VoiceCallMoreMenuPopup
import com.syratro.android.ui.view.FloatView
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.TimeUtil
import com.syratro.android.utils.countDown
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.logd
import de.hdodenhof.circleimageview.CircleImageView
import io.agora.rtc.Constants

class AudioCallActivity : CallActivity(), View.OnClickListener {
    /**
     * One instance lives for the whole activity and is handed to every new popup, so the speaker
     * and mute toggles keep their state when the menu is reopened.
     */
    private var mMenuValues: VoiceCallMoreMenuPopup.Values = VoiceCallMoreMenuPopup.Values()

    override fun getPageName(): String = getKtString(R.string.audio_call)

    override fun getLayoutId(): Int {
        return R.layout.activity_voice_talk_v2
    }
    
    /**
     * Video is turned off and audio on before the communication channel profile and the default
     * audio profile and scenario are applied.
     */
    override fun initEngine() {
        rtcEngine.disableVideo();
        rtcEngine.enableAudio();
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        rtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_DEFAULT, Constants.AUDIO_SCENARIO_DEFAULT);
    }

    override fun initListeners() {
        findViewById<CheckBox>(R.id.cb_more_menu).setOnClickListener(this)
        findViewById<ImageView>(R.id.action_float_video).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel_call).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_hangup).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_send_gift).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_accept_call).setOnClickListener(this)
    }

    override fun showCallingUI() {
        // When isCallee, the call-button row is shown and the accept row hidden. Otherwise only
        // the accept button is hidden, and the state text puts the nickname into a format string.
        if (isCallee) {
            findViewById<LinearLayout>(R.id.layout_call_buttons).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_accept_buttons).visibility = View.GONE
            findViewById<TextView>(R.id.tv_voice_state).text = callUserInfo.nick_name + getString(R.string.inviting_voice_chat)
        } else {
            findViewById<TextView>(R.id.tv_accept_call).visibility = View.GONE
            findViewById<TextView>(R.id.tv_voice_state).text = getString(R.string.inviting_x_voice_chat).format(callUserInfo.nick_name)
        }
        findViewById<TextView>(R.id.tv_voice_name).text = callUserInfo.nick_name
        ImageLoaderUtil.loadCircleImgWithPlaceholder(this, findViewById<CircleImageView>(R.id.civ_voice_avatar), callUserInfo.avatar, if (isFemale) R.mipmap.img_boy_avatar else R.mipmap.img_girl_avatar)
        // The background is a blurred copy of the avatar only when an avatar URL exists; an empty
        // or null one falls back to the fixed background image.
        if (!TextUtils.isEmpty(callUserInfo.avatar)) {
            ImageLoaderUtil.loadImgBlur(this, findViewById<ImageView>(R.id.iv_talk_thumb), callUserInfo.avatar, R.mipmap.img_speed_chat_bg)
        } else {
            ImageLoaderUtil.loadImg(this, findViewById<ImageView>(R.id.iv_talk_thumb), R.mipmap.img_speed_chat_bg)
        }
    }

    override fun showAcceptingUI() {
        findViewById<TextView>(R.id.tv_voice_time).text = getString(R.string.connecting)
        // Disabling accept while connecting keeps a second tap from calling accept() again.
        findViewById<TextView>(R.id.tv_accept_call).isEnabled = false
    }

    override fun showAcceptedUI() {
        findViewById<TextView>(R.id.tv_voice_time).text = getString(R.string.connected)
        findViewById<TextView>(R.id.tv_voice_talk_person).text = getString(R.string.orthodox_x_voice_calls).format(callUserInfo.nick_name)
        findViewById<LinearLayout>(R.id.layout_call_buttons).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_accept_buttons).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.action_float_video).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_voice_state).visibility = View.GONE
    }

    override fun showBeHangUpUI() {
        findViewById<TextView>(R.id.tv_voice_time).text = getString(R.string.hanging_up)
    }

    override fun showHangUpUI() {
        findViewById<TextView>(R.id.tv_voice_time).text = getString(R.string.hung_up)
    }

    override val activityClass: Class<*>
        get() = AudioCallActivity::class.java

    override fun setupRemoteVideo(userId: Int) {
        logd(TAG, "setupRemoteVideo: 音频通话，不作处理")
    }

    /**
     * Audio from the remote user is the trigger that moves the screen into the ACCEPTED layout.
     */
    override fun setupRemoteAudio(userId: Int) {
        switchView(CallActivity.ViewMode.ACCEPTED)
    }

    override fun setTimerText(text: String) {
        // Removes any compound drawable from the timer label, so only the timer text shows once
        // timing starts.
        findViewById<TextView>(R.id.tv_voice_time).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        findViewById<TextView>(R.id.tv_voice_time).text = text
    }

    override fun switchFloatWindow() {
        // The early return keeps a second float window from being created while one is already
        // showing.
        if (inFloatWindow) {
            return
        }
        moveTaskToBack(true)
        // The window is the screen width minus 120dp, by the status bar plus action bar height; on
        // a 1080px-wide screen at density 3 that is 1080 - 360 = 720px wide.
        val width: Int = ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(120f)
        val height: Int = BarUtils.getStatusBarHeight() + BarUtils.getActionBarHeight()
        mFloatWindow = FloatView(BaseApplication.getInstance(), width, height)
        mFloatWindow?.clearShapeStyle()
        @SuppressLint("InflateParams") val rlFloatView = LayoutInflater.from(BaseApplication.getInstance()).inflate(R.layout.alert_float_voice_layout, null)
        // The countdown starts from duration; each tick value is in seconds and is multiplied by
        // 1000 before formatting, because TimeUtil takes milliseconds.
        countDown(duration, false, { value ->
            rlFloatView.findViewById<TextView>(R.id.tv_voice_float_time).text = TimeUtil.getTimeSmartFormat(value * 1000)
        })
        mFloatWindow?.addView(rlFloatView)
        mFloatWindow?.addToWindow()
        // Tapping the floating view calls closeFloatWindow(false) to leave the float window.
        rlFloatView?.setOnClickListener {
            closeFloatWindow(false)
        }
    }

    override fun onClick(clickedView: View?) {
        when (clickedView?.id) {
            R.id.cb_more_menu -> onMoreMenu(clickedView!!)
            R.id.action_float_video -> requestAndOpenFloatWindowPermission()
            R.id.tv_accept_call -> accept()
            R.id.tv_send_gift -> showGiftBox()
            // Hang-up and cancel both end the call through the same hangUp().
            R.id.tv_hangup, R.id.tv_cancel_call -> hangUp()
        }
    }

    fun onMoreMenu(v: View) {
        // The callback receives the tapped toggle, or null when the popup is dismissed. Each
        // toggle saves its checked state in mMenuValues and then applies it to the engine.
        VoiceCallMoreMenuPopup(this, mMenuValues) { clickedView ->
            if (clickedView != null) {
                when (clickedView!!.id) {
                    R.id.cb_call_speakphone -> {
                        mMenuValues.enabledSpeaker = (clickedView as CheckBox).isChecked
                        rtcEngine.setEnableSpeakerphone(mMenuValues.enabledSpeaker)
                    }
                    R.id.cb_call_speakphone_mute -> {
                        mMenuValues.mutedSpeakPhone = (clickedView as CheckBox).isChecked
                        rtcEngine.muteLocalAudioStream(mMenuValues.mutedSpeakPhone)
                    }
                }
            } else {
                // Popup dismissed: reset the menu toggle
                (v as CheckBox).isChecked = false
            }
        }.showPopup(v)
    }
}
