/*
 * Full-screen image viewer that pages through image URLs passed in the launch intent, opening at a
 * given index. actionImgActivity packs the list and position into extras, and initView reads them
 * into mImgList. ViewPagerAdapter and the "index/size" counter both read mImgList. Each page
 * inflates a PhotoView and loads its URL with Glide, hiding a progress bar once the image is
 * ready. A tap on or outside the photo closes the screen, and a long press saves that page's image
 * to the gallery.
 */
package com.syratro.android.ui.activity.mine

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.github.chrisbanes.photoview.PhotoView
import com.ctetin.expandabletextviewlibrary.model.UUIDUtils
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.utils.RxSaveImage
import kotlinx.android.synthetic.main.activity_view_img.*

/**
 * 查看大图
 */
class ViewBigImageActivity : BaseActivity(), OnPhotoTapListener, OnOutsidePhotoTapListener,
        ViewPager.OnPageChangeListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_view_img
    }

    // Image URLs shown by the pager; replaced in initView before the adapter is attached, because
    // the adapter reads it for its page count.
    private var mImgList = arrayListOf<String>()

    override fun getTranslucentStatus(): Boolean {
        return true
    }

    override fun getPageName(): String {
        return getString(R.string.view_larger_image_page)
    }

    override fun initView() {
        val position = intent.getIntExtra(KEY_POSITION, 0)
        mImgList = intent.getStringArrayListExtra(KEY_IMGS)
        val adapter = ViewPagerAdapter()
        very_image_viewpager.adapter = adapter
        // The start page is set after the adapter is attached, so the pager opens on the requested
        // image rather than the first one.
        very_image_viewpager.currentItem = position
        very_image_viewpager.isEnabled = false
        very_image_viewpager.addOnPageChangeListener(this)
        // The counter is one-based: position 0 of a 5-image list shows "1/5".
        very_image_viewpager_text.text = "${position +1}/${mImgList.size}"
        iv_go_back.setOnClickListener {
            finish()
        }
    }

    /**
     * ViewPager 的适配器
     */
    inner class ViewPagerAdapter : PagerAdapter() {
        private var inflater: LayoutInflater

        init {
            // Uses the enclosing activity's inflater for every page.
            this.inflater = layoutInflater
        }

        /**
         * The object received here is the page layout that instantiateItem returned, so removing
         * it as a View detaches exactly that page.
         */
        override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
            container.removeView(any as View)
        }


        /**
         * The inflated page layout serves as both the page view and its key; isViewFromObject
         * matches them by equality.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // inflate一个PhotoView控件
            val imageLayout = inflater.inflate(R.layout.viewpager_very_image, container, false)

            val photoView = imageLayout.findViewById<PhotoView>(R.id.zoom_image_view)
            val loading = imageLayout.findViewById<ProgressBar>(R.id.loading)
            val imgUrl = getItem(position) as String
            // The spinner stays visible until onResourceReady hides it.
            loading.visibility = View.VISIBLE
            loading.isClickable = false
            Glide.with(this@ViewBigImageActivity).load(imgUrl)
                    //渐入
                    .transition(DrawableTransitionOptions.withCrossFade(700))
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            loading.visibility = View.GONE
                            val intrinsicHeight = resource.intrinsicHeight
                            // The image's intrinsic height is compared with the display height. An
                            // 800 px tall image on a 1920 px screen is fitted whole, while a 3000
                            // px tall one is center-cropped.
                            if (intrinsicHeight < windowManager.defaultDisplay.height) {
                                photoView.scaleType = ImageView.ScaleType.FIT_CENTER
                            } else {
                                photoView.scaleType = ImageView.ScaleType.CENTER_CROP
                            }
                            // Returning false lets Glide still put the drawable into photoView
                            // after this listener runs.
                            return false
                        }

                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                            // Returning false leaves failure handling to Glide; the spinner is not
                            // hidden on this path.
                            return false
                        }
                    })
                    .into(photoView)

            // A tap on the photo calls onPhotoTap, which closes the viewer.
            photoView.setOnPhotoTapListener(this@ViewBigImageActivity)
            photoView.apply {
                //单击事件
                setOnOutsidePhotoTapListener(this@ViewBigImageActivity)
                //长按事件
                setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View?): Boolean {
                        //长按保存图片到本地
                        RxSaveImage.saveImageToGallery(this@ViewBigImageActivity, mImgList[position],
                                UUIDUtils.getUuid())
                        // Returning true consumes the long press, so it is not also handled as a
                        // click.
                        return true
                    }
                })
            }
            // The page layout must be added to the container here, because the pager only shows
            // views that instantiateItem attaches.
            container.addView(imageLayout, 0)
            return imageLayout
        }


        override fun getCount(): Int {
            // The page count equals the list size, so an empty list produces no pages.
            return if (!mImgList.isEmpty()) {
                mImgList.size
            } else {
                0
            }
        }

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 == arg1
        }

        private fun getItem(position: Int): Any {
            return mImgList[position]
        }
    }

    override fun getDarkMode(): Boolean {
        return false
    }

    override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
        finish()
    }

    override fun onOutsidePhotoTap(imageView: ImageView) {
        finish()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    // Keeps the counter one-based as the user swipes, matching the text set in initView.
    override fun onPageSelected(position: Int) {
        very_image_viewpager_text.text = "${position + 1}/${mImgList.size}"
    }

    override fun onPageScrollStateChanged(state: Int) {

    }


    companion object {
        /**
         * Extra keys shared by actionImgActivity, which writes them, and initView, which reads
         * them.
         */
        private const val KEY_POSITION = "key_position"
        private const val KEY_IMGS = "key_imgs"

        /**
         * 展示大图
         */
        fun actionImgActivity(activity: Context, position: Int, imgList: ArrayList<String>) {
            // The position should be a valid index into imgList, because the same number sets the
            // start page and the counter.
            val intent = Intent(activity, ViewBigImageActivity::class.java)
            intent.putExtra(KEY_POSITION, position)
            intent.putStringArrayListExtra(KEY_IMGS, imgList)
            activity.startActivity(intent)
        }
    }
}
