/*
 * The post's text, the picked media paths and the chosen location are kept as activity state,
 * filled by the gallery, the video picker and the map screen through onActivityResult. Publishing
 * first checks that there is something to send and shows loading. It then builds a map of content
 * and location fields plus a multipart body of the media files for the API call. Loading is hidden
 * in both result callbacks, and the screen closes only on a successful response.
 */
package com.syratro.android.ui.activity.dynamic

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.dynamic.GalleryInfo
import com.syratro.android.entity.dynamic.LocationEntity
import com.syratro.android.model.api.Api
import com.syratro.android.utils.CustomGlideEngine
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.VideoDurationFilter
import com.syratro.android.utils.openGallery
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.zipImgs
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Publishes a post: text with up to nine images or one video, and an optional location, sent to
 * POST post/new. Images are compressed first; a video goes up as it is. The voice recorder and the
 * topics screen open from here and hand nothing back.
 */
class PublishDynamicActivity : BaseActivity(), View.OnClickListener {

    /**
     * Paths of the picked media: images only, or one video when mIsVideo is set.
     */
    private val mPaths = ArrayList<String>()
    private var mIsVideo = false
    /**
     * Null means no location is sent with the post.
     */
    private var mLocation: LocationEntity? = null

    override fun getPageName(): String = getString(R.string.publish_dynamic)

    override fun getLayoutId(): Int = R.layout.activity_publish_dynamic

    override fun initView() {
        findViewById<View>(R.id.iv_publish_back).setOnClickListener(this)
        findViewById<View>(R.id.tv_publish).setOnClickListener(this)
        findViewById<View>(R.id.tv_publish_image).setOnClickListener(this)
        findViewById<View>(R.id.tv_publish_video).setOnClickListener(this)
        findViewById<View>(R.id.tv_publish_sound).setOnClickListener(this)
        findViewById<View>(R.id.tv_publish_topic).setOnClickListener(this)
        // The label starts with the "do not show" text, matching mLocation being null.
        findViewById<TextView>(R.id.tv_publish_location).apply {
            text = getString(R.string.do_not_show_location)
            setOnClickListener(this@PublishDynamicActivity)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_publish_back -> finish()
            R.id.tv_publish_image -> openGallery(this, MAX_IMAGES, REQUEST_CODE_IMAGE)
            R.id.tv_publish_video -> pickVideo()
            R.id.tv_publish_location -> LocationMapActivity.actionLocation(this)
            R.id.tv_publish_sound -> SoundRecordActivity.actionSoundRecord(this)
            R.id.tv_publish_topic -> startActivity(Intent(this, TopicActivity::class.java))
            R.id.tv_publish -> publish()
        }
    }

    /**
     * Only one video can be picked, so mPaths holds a single path when mIsVideo is true.
     */
    private fun pickVideo() {
        Matisse.from(this)
            .choose(MimeType.ofVideo())
            .showSingleMediaType(true)
            .addFilter(VideoDurationFilter())
            .maxSelectable(1)
            .imageEngine(CustomGlideEngine())
            .forResult(REQUEST_CODE_VIDEO)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The map screen answers with its own request and result codes. This check therefore runs
        // before the RESULT_OK test below, which would otherwise drop the answer.
        if (requestCode == LocationMapActivity.REQUEST_CODE && resultCode == LocationMapActivity.RESULT_CODE) {
            val location = data?.getSerializableExtra(LocationMapActivity.KEY_LOCATION_ENTITY) as? LocationEntity ?: return
            // The "do not show location" entry comes back with its text as the city.
            mLocation = if (location.city == getString(R.string.do_not_show_location)) null else location
            // The label shows the returned address even for the no-location entry.
            findViewById<TextView>(R.id.tv_publish_location).text = location.address
            return
        }
        if (resultCode != Activity.RESULT_OK || data == null) return
        if (requestCode == REQUEST_CODE_IMAGE || requestCode == REQUEST_CODE_VIDEO) {
            val paths = Matisse.obtainPathResult(data)
            // An empty pick keeps the earlier media.
            if (paths.isNullOrEmpty()) return
            // A new pick replaces the previous media: a post holds images or a video, not both.
            mIsVideo = requestCode == REQUEST_CODE_VIDEO
            mPaths.clear()
            mPaths.addAll(paths)
            showMedia()
        }
    }

    private fun showMedia() {
        val container = findViewById<LinearLayout>(R.id.ll_publish_media)
        // Thumbnails are rebuilt from mPaths on every pick, so old ones never linger.
        container.removeAllViews()
        // Thumbnails are 64 dp square; at density 3.0 that is 192 px, with a 24 px gap after each.
        val size = (64 * resources.displayMetrics.density).toInt()
        mPaths.forEach {
            val imageView = ImageView(this)
            container.addView(imageView, LinearLayout.LayoutParams(size, size).apply { marginEnd = size / 8 })
            // Glide shows a frame of a local video as well.
            ImageLoaderUtil.loadImgCenterCrop(this, imageView, it)
        }
    }

    private fun publish() {
        val content = findViewById<EditText>(R.id.ed_publish_content).text.toString().trim()
        // A post needs text or media; text of only spaces counts as empty after trim.
        if (content.isEmpty() && mPaths.isEmpty()) {
            showMessage(getString(R.string.publish_dynamic_empty))
            return
        }
        showLoading()
        when {
            // A video is sent as picked. Images are sent from zipImgs' callback with the files it
            // yields. With neither, send runs with no files and an empty media type.
            mIsVideo -> send(content, mPaths.map { File(it) }, "video/mp4")
            mPaths.isNotEmpty() -> zipImgs(this, mPaths) { send(content, it, "image/jpg") }
            else -> send(content, emptyList(), "")
        }
    }

    private fun send(content: String, files: List<File>, mediaType: String) {
        val params = hashMapOf<String, Any>()
        params["content"] = content
        // Location fields are added only when a real place was chosen.
        mLocation?.let {
            params["city"] = it.city
            params["location"] = it.address
            params["latitude"] = it.latitude
            params["longitude"] = it.longitude
        }
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        files.forEach {
            // Every file gets the one media type passed in, which is consistent because a post
            // never mixes images and video.
            builder.addFormDataPart("files", it.name, RequestBody.create(MediaType.parse(mediaType), it))
        }
        // A multipart body needs at least one part, so a text-only post carries its text there too.
        if (files.isEmpty()) builder.addFormDataPart("content", content)
        Api.getBaseModel().subscribe(this, Api.getApiService().publishDynamic(params, builder.build()),
            object : ObserverResponseListener<BaseResponse<GalleryInfo>> {
                override fun onNext(t: BaseResponse<GalleryInfo>?) {
                    hideLoading()
                    // Success closes the screen; a failed response shows the server's message if
                    // it has one.
                    if (t != null && t.isOk) {
                        showMessage(getString(R.string.publish_dynamic_success))
                        finish()
                    } else {
                        showMessage(t?.message ?: getString(R.string.upload_fail))
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    hideLoading()
                    showMessage(getString(R.string.upload_fail))
                }
            })
    }

    companion object {
        /**
         * The most images the gallery lets the user pick for one post.
         */
        private const val MAX_IMAGES = 9
        private const val REQUEST_CODE_IMAGE = 0x1B01
        private const val REQUEST_CODE_VIDEO = 0x1B02

        /**
         * Other screens open the publisher through this.
         */
        fun actionPublishDynamic(activity: Activity) {
            activity.startActivity(Intent(activity, PublishDynamicActivity::class.java))
        }
    }
}
