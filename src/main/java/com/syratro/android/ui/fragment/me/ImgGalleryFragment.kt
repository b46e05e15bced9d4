/*
 * Shows a single thumbnail image taken from the fragment arguments. getInstance stores the
 * thumbnail URL and the full image list in a Bundle, and init reads both back. Tapping the
 * thumbnail opens ViewBigImageActivity on the whole list.
 */
package com.syratro.android.ui.fragment.me

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.ui.activity.mine.ViewBigImageActivity
import com.syratro.android.utils.ImageLoaderUtil

class ImgGalleryFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_img_gallery

    override fun init() {
        val thumbnail = arguments?.getString(EXTRA_GALLERY_DATA)
        val imgList = arguments?.getStringArrayList(EXTRA_GALLERY_LIST)

        // A null or empty thumbnail shows the default anchor image and gets no click listener.
        if (!TextUtils.isEmpty(thumbnail)) {
            ImageLoaderUtil.loadImgWithPlaceholder(
                mActivity,
                requireView().findViewById<ImageView>(R.id.iv_user_thumb),
                thumbnail!!,
                R.mipmap.img_anchor_default
            )
            requireView().findViewById<ImageView>(R.id.iv_user_thumb).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (imgList != null) {
                        // The start position is the thumbnail's index in the list. If the
                        // thumbnail is absent, indexOf gives -1 and that value is passed on as is.
                        ViewBigImageActivity.actionImgActivity(mActivity, imgList.indexOf(thumbnail), imgList)
                    }
                }
            })
        }else{
            requireView().findViewById<ImageView>(R.id.iv_user_thumb).setImageResource(R.mipmap.img_anchor_default)
        }
    }

    companion object {
        private val EXTRA_GALLERY_LIST = "extra_gallery_list"
        private val EXTRA_GALLERY_DATA = "extra_gallery_thumb"

        /**
         * The thumbnail may be null, and init then treats it as empty.
         */
        fun getInstance(thumbnail: String?, imgList: ArrayList<String>): ImgGalleryFragment {
            val fragment = ImgGalleryFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_GALLERY_DATA, thumbnail)
            bundle.putStringArrayList(EXTRA_GALLERY_LIST, imgList)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
