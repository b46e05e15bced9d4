/*
 * Shows a local camera preview through an Agora RtcEngine and lets the user tune four beauty
 * levels (contrast, lightening, redness and smoothness), each on its own seek bar. The radio group
 * chooses which bar is visible: handlerSeek loads that level into its bar and relabels the scale.
 * Every bar change goes through onProgressChanged into the level fields and then into setBeauty,
 * which applies the options to the engine and also saves them through UserDao. initView must
 * create the engine first, because initBeautyDao already reaches setBeauty. The preview starts
 * only once camera and microphone permissions are granted; it is stopped on pause and finish, and
 * the engine is destroyed in onDestroy.
 */
package com.syratro.android.ui.activity.mine.beautySetting

import android.Manifest
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.entity.user.BeautyDao
import com.syratro.android.model.user.UserDao
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.requestAppPermissions
import com.syratro.android.utils.showCenterToast

import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.BeautyOptions
import io.agora.rtc.video.VideoCanvas
import io.agora.rtc.video.VideoEncoderConfiguration

class BeautySettingDefaultActivity : BaseActivity(), SeekBar.OnSeekBarChangeListener {
    private lateinit var mRtcEngine: RtcEngine

    private var mLocalView: SurfaceView? = null
    /**
     * Contrast is kept as the bar's raw integer progress, while the other three levels are
     * fractions that are scaled by 100 for their bars.
     */
    private var lighteningContrastLevel = 1
    private var lighteningLevel = 0.7f
    private var smoothnessLevel = 0.5f
    private var rednessLevel = 0.1f
    /**
     * Set by handlerSeek to the parameter type currently shown; it is -1 until a type is first
     * chosen.
     */
    private var mCheckType = -1

    companion object {
        private const val TYPE_CONTRAST = 0
        private const val TYPE_LIGHTENING = 1
        private const val TYPE_REDNESS = 2
        private const val TYPE_SMOOTHNESS = 3
    }

    override fun getLayoutId(): Int = R.layout.activity_beauty_setting


    override fun getPageName(): String
        = getKtString(R.string.beauty_settings)
    override fun getTranslucentStatus(): Boolean = true;
    /**
     * Order matters: mRtcEngine is lateinit, and initBeautyDao calls handlerSeek and then
     * setBeauty, so the engine must exist before that call.
     */
    override fun initView() {
        initializeAgoraEngine()
        initListener()
        initBeautyDao()
        requestAppPermissions(
            this, arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA
            )
        ) {
            // The callback's flag tells whether the permissions were granted. The preview is
            // posted to the UI thread because setupLocalVideo adds a view to the layout.
            if (it) {
                runOnUiThread { setupLocalVideo() }
            } else {
                // Without the permissions the page cannot preview, so it closes after the toast.
                showCenterToast(getString(R.string.authorize_beauty_setting))
                finish()
            }
        }
    }

    private fun initListener() {
        findViewById<RadioGroup>(R.id.rg_beauty_setting).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_contrast -> {
                    handlerSeek(TYPE_CONTRAST)
                }
                R.id.rb_lightening -> {
                    handlerSeek(TYPE_LIGHTENING)

                }
                R.id.rb_redness -> {
                    handlerSeek(TYPE_REDNESS)

                }
                R.id.rb_smoothness -> {
                    handlerSeek(TYPE_SMOOTHNESS)
                }
            }
        }
        findViewById<SeekBar>(R.id.seek_bar_contrast).setOnSeekBarChangeListener(this)
        findViewById<SeekBar>(R.id.seek_bar_lighting).setOnSeekBarChangeListener(this)
        findViewById<SeekBar>(R.id.seek_bar_redness).setOnSeekBarChangeListener(this)
        findViewById<SeekBar>(R.id.seek_bar_smoothness).setOnSeekBarChangeListener(this)
    }

    /**
     * Shows only the bar for the given type and restores its stored level. Contrast is written to
     * its bar as is, while fractional levels are scaled, so 0.7f becomes progress 70. Changing a
     * bar's progress can fire onProgressChanged, which also reaches setBeauty.
     */
    private fun handlerSeek(type: Int) {
        mCheckType = type
        when (type) {
            TYPE_CONTRAST -> {
                findViewById<TextView>(R.id.tv_level_one).text = getString(R.string.txt_low)
                findViewById<TextView>(R.id.tv_level_two).text = getString(R.string.txt_normal)
                findViewById<TextView>(R.id.tv_level_three).text = "高"

                findViewById<SeekBar>(R.id.seek_bar_contrast).progress = lighteningContrastLevel
                findViewById<SeekBar>(R.id.seek_bar_contrast).visibility = View.VISIBLE
                findViewById<SeekBar>(R.id.seek_bar_lighting).visibility = View.GONE
                findViewById<SeekBar>(R.id.seek_bar_redness).visibility = View.GONE
                findViewById<SeekBar>(R.id.seek_bar_smoothness).visibility = View.GONE
            }
            // The three labels mark the 0, 0.5 and 1 points of a fractional scale.
            TYPE_LIGHTENING -> {
                findViewById<TextView>(R.id.tv_level_one).text = "0"
                findViewById<TextView>(R.id.tv_level_two).text = "0.5"
                findViewById<TextView>(R.id.tv_level_three).text = "1"

                findViewById<SeekBar>(R.id.seek_bar_contrast).visibility = View.GONE
                findViewById<SeekBar>(R.id.seek_bar_lighting).progress =
                    (lighteningLevel * 100).toInt()
                findViewById<SeekBar>(R.id.seek_bar_lighting).visibility = View.VISIBLE
                findViewById<SeekBar>(R.id.seek_bar_redness).visibility = View.GONE
                findViewById<SeekBar>(R.id.seek_bar_smoothness).visibility = View.GONE
            }
            TYPE_REDNESS -> {
                findViewById<TextView>(R.id.tv_level_one).text = "0"
                findViewById<TextView>(R.id.tv_level_two).text = "0.5"
                findViewById<TextView>(R.id.tv_level_three).text = "1"

                findViewById<SeekBar>(R.id.seek_bar_contrast).visibility = View.GONE
                findViewById<SeekBar>(R.id.seek_bar_lighting).visibility = View.GONE
                findViewById<SeekBar>(R.id.seek_bar_redness).progress = (rednessLevel * 100).toInt()
                findViewById<SeekBar>(R.id.seek_bar_redness).visibility = View.VISIBLE
                findViewById<SeekBar>(R.id.seek_bar_smoothness).visibility = View.GONE
            }
            TYPE_SMOOTHNESS -> {
                findViewById<TextView>(R.id.tv_level_one).text = "0"
                findViewById<TextView>(R.id.tv_level_two).text = "0.5"
                findViewById<TextView>(R.id.tv_level_three).text = "1"

                findViewById<SeekBar>(R.id.seek_bar_contrast).visibility = View.GONE
                findViewById<SeekBar>(R.id.seek_bar_lighting).visibility = View.GONE
                findViewById<SeekBar>(R.id.seek_bar_redness).visibility = View.GONE
                findViewById<SeekBar>(R.id.seek_bar_smoothness).progress =
                    (smoothnessLevel * 100).toInt()
                findViewById<SeekBar>(R.id.seek_bar_smoothness).visibility = View.VISIBLE
            }
        }
        // 调用setBeautyEffectOptions设置美颜效果。
        setBeauty()
    }

    private fun initializeAgoraEngine() {
        // The encoder size follows the container's size once the first layout pass has measured it.
        val dimensions =
            VideoEncoderConfiguration.VideoDimensions(
                findViewById<FrameLayout>(R.id.fl_local_container).width,
                findViewById<FrameLayout>(R.id.fl_local_container).height
            )
        val frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24
        val orientationMode =
            VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
        val configuration = VideoEncoderConfiguration(
            dimensions, frameRate,
            VideoEncoderConfiguration.STANDARD_BITRATE, orientationMode
        )

        // The event handler overrides nothing, so engine callbacks are ignored here.
        mRtcEngine = RtcEngine.create(
            this,
            "YOUR_AGORA_APP_ID",
            object : IRtcEngineEventHandler() {}
        )

        // The configuration is applied only inside this post, after the sizes have been written.
        // At initView time the container may not be measured yet and could report 0 for both
        // sizes.
        findViewById<FrameLayout>(R.id.fl_local_container).post {
            dimensions.width = findViewById<FrameLayout>(R.id.fl_local_container).width
            dimensions.height = findViewById<FrameLayout>(R.id.fl_local_container).height
            mRtcEngine.setVideoEncoderConfiguration(configuration)
        }
        mRtcEngine.enableVideo()
        // Only video is needed for the beauty preview, so local audio capture is turned off.
        mRtcEngine.enableLocalAudio(false) //不采集麦克风数据
        mRtcEngine.enableLocalVideo(true)
    }

    fun setupLocalVideo() {
        // RENDER_MODE_HIDDEN fills the view and crops the frame to fit. Uid 0 on the canvas refers
        // to the local user.
        mLocalView = RtcEngine.CreateRendererView(this)
        mLocalView?.setZOrderMediaOverlay(true)
        if (mLocalView != null)
            findViewById<FrameLayout>(R.id.fl_local_container).addView(mLocalView)
        mRtcEngine.setupLocalVideo(VideoCanvas(mLocalView, VideoCanvas.RENDER_MODE_HIDDEN, 0))
        mRtcEngine.startPreview()
    }

    /**
     * When no settings are stored, the field defaults stay in place, for example 0.7f for
     * lightening.
     */
    private fun initBeautyDao() {
        val beautyDao: BeautyDao? = UserDao.loadBeautyDao()
        if (beautyDao != null) {
            lighteningContrastLevel = beautyDao.lighteningContrast
            lighteningLevel = beautyDao.lightening
            smoothnessLevel = beautyDao.smoothness
            rednessLevel = beautyDao.redness
        }
        // Checking the button also fires the radio group's listener, so handlerSeek(TYPE_CONTRAST)
        // runs from there as well as from the explicit call below.
        findViewById<RadioButton>(R.id.rb_contrast).isChecked = true;
        handlerSeek(TYPE_CONTRAST)
    }

    override fun onResume() {
        // Restarts the preview that onPause stopped.
        mRtcEngine.startPreview()
        super.onResume()
    }

    override fun onPause() {
        mRtcEngine.stopPreview()
        super.onPause()
    }

    /**
     * Every call both applies and saves all four levels, so each seek bar step is written to
     * storage.
     */
    private fun setBeauty() {
        mRtcEngine.setBeautyEffectOptions(
            true,
            BeautyOptions(
                lighteningContrastLevel,
                lighteningLevel,
                smoothnessLevel,
                rednessLevel
            )
        )
        UserDao.saveBeautyDao(
            BeautyDao(
                lighteningContrastLevel, lighteningLevel, smoothnessLevel,
                rednessLevel
            )
        )
    }

    /**
     * For example, progress 35 on the redness bar gives 0.35f, and progress 2 on the contrast bar
     * stores 2. A null or unknown bar matches no branch, but the current levels are still
     * reapplied and saved.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (seekBar?.id) {
            R.id.seek_bar_contrast -> {
                lighteningContrastLevel = progress
            }
            R.id.seek_bar_lighting -> {
                lighteningLevel = progress / 100f
            }
            R.id.seek_bar_redness -> {
                rednessLevel = progress / 100f
            }
            R.id.seek_bar_smoothness -> {
                smoothnessLevel = progress / 100f
            }
        }
        setBeauty()
    }

    override fun finish() {
        super.finish()
        // Also stops the preview when the page closes, not only when it pauses.
        mRtcEngine.stopPreview()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the engine created by RtcEngine.create in initializeAgoraEngine.
        RtcEngine.destroy();
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {

    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {

    }

}
