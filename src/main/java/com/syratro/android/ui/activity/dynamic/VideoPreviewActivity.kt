/*
 * Plays one video in a loop, starting from actionVideoPreview, which puts the URL and an optional
 * cover into Intent extras. initView reads those extras and builds a controller whose prepare view
 * shows the cover. Once the VideoView has been laid out, it receives the URL and the controller.
 * The lifecycle overrides then pause, resume and release that same VideoView, which they look up
 * by id each time.
 */
package com.syratro.android.ui.activity.dynamic

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videoplayer.player.VideoView
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.utils.ImageLoaderUtil

class VideoPreviewActivity : BaseActivity() {

    companion object {
        private const val EXTRA_VIDEO_PATH = "extra_video_path"
        private const val EXTRA_VIDEO_THUMB = "extra_video_thumb"

        // url 为视频地址，thumb 为可选的封面地址
        fun actionVideoPreview(activity: Activity, url: String, thumb: String? = null) {
            // A null thumb is stored as is, and initView later turns it into an empty string
            // before loading the image.
            activity.startActivity(Intent(activity, VideoPreviewActivity::class.java).apply {
                putExtra(EXTRA_VIDEO_PATH, url)
                putExtra(EXTRA_VIDEO_THUMB, thumb)
            })
        }
    }

    override fun getTranslucentStatus(): Boolean = true

    override fun getDarkMode(): Boolean? = false

    override fun getPageName(): String {
        return getString(R.string.video_playback_details_page)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_preview
    }

    override fun initView() {
        // Either extra is null if the activity is started without actionVideoPreview, and
        // videoPath goes to setUrl unchanged.
        val videoPath = intent.getStringExtra(EXTRA_VIDEO_PATH)
        val thumb = intent.getStringExtra(EXTRA_VIDEO_THUMB)

        // 构建视频预览控制器
        val controller = StandardVideoController(this)
        controller.setEnableOrientation(false) // 禁止自动转屏
        controller.addControlComponent(PrepareView(this).apply {
            // 视频准备完成前的占位图
            findViewById<ImageView>(com.syratro.android.R.id.start_play).setBackgroundResource(
                0
            )
            ImageLoaderUtil.loadImgWithPlaceholder(
                this@VideoPreviewActivity,
                findViewById(com.syratro.android.R.id.thumb),
                thumb ?: "",
                R.mipmap.img_video_thumb
            )
        })
        // 等播放器视图就绪后再开始播放
        findViewById<VideoView<*>>(R.id.video_view)?.post {
            findViewById<VideoView<*>>(R.id.video_view)?.apply {
                setLooping(true)
                setVideoController(controller)
                setUrl(videoPath)
                start()
            }
        }

        findViewById<ImageView>(R.id.iv_video_back).setOnClickListener {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pause and resume follow the activity lifecycle, so playback stops while the screen is
        // hidden and continues when it returns.
        findViewById<VideoView<*>>(R.id.video_view)?.pause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<VideoView<*>>(R.id.video_view)?.resume()
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy, while findViewById can still reach the
        // view.
        findViewById<VideoView<*>>(R.id.video_view)?.release()
        super.onDestroy()
    }
}
