/*
 * Shows one gallery video's thumbnail and opens the preview when it is tapped. getInstance stores
 * the thumbnail and url in the arguments, and init reads them back. Without a thumbnail it shows
 * the default image, and without a url the image does nothing when tapped.
 */
package com.syratro.android.ui.fragment.me

import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.ui.activity.dynamic.VideoPreviewActivity
import com.syratro.android.utils.ImageLoaderUtil

/**
 * One video of a profile's gallery: its thumbnail (or the default image); a tap plays the video.
 */
class VideoGalleryFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_img_gallery

    override fun init() {
        val thumbnail = arguments?.getString(EXTRA_VIDEO_THUMB)
        val url = arguments?.getString(EXTRA_VIDEO_URL)
        val thumbView = requireView().findViewById<ImageView>(R.id.iv_user_thumb)
        // TextUtils.isEmpty is also true for null, so it covers the !! that follows.
        if (!TextUtils.isEmpty(thumbnail)) {
            ImageLoaderUtil.loadImgWithPlaceholder(mActivity, thumbView, thumbnail!!, R.mipmap.img_anchor_default)
        } else {
            thumbView.setImageResource(R.mipmap.img_anchor_default)
        }
        // With no url, no click listener is set and a tap does nothing. The thumbnail passed to
        // the preview may still be null.
        if (!TextUtils.isEmpty(url)) {
            thumbView.setOnClickListener { VideoPreviewActivity.actionVideoPreview(mActivity, url!!, thumbnail) }
        }
    }

    companion object {
        private const val EXTRA_VIDEO_THUMB = "extra_video_thumb"
        private const val EXTRA_VIDEO_URL = "extra_video_url"

        fun getInstance(thumbnail: String?, url: String?): VideoGalleryFragment {
            val fragment = VideoGalleryFragment()
            fragment.arguments = Bundle().apply {
                putString(EXTRA_VIDEO_THUMB, thumbnail)
                putString(EXTRA_VIDEO_URL, url)
            }
            return fragment
        }
    }
}
