/*
 * Wraps Glide so callers can load a URL, resource id or video into an ImageView in one call, each
 * variant choosing its own crop (circle or center), placeholder, error image, disk caching or
 * blur. Apart from the fixed avatarList of fallback drawables, the object keeps no state. Each
 * call starts a new Glide request tied to the lifecycle of the given Context.
 */
package com.syratro.android.utils

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.syratro.android.R
import com.syratro.android.model.user.UserConfig
import jp.wasabeef.glide.transformations.BlurTransformation

object ImageLoaderUtil {

    fun loadCircleImg(context: Context, imgView: ImageView, url: String) {
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(imgView)
    }

    fun loadImg(context: Context, imgView: ImageView, url: String) {
        // Applies no transformation, unlike the resource-id overload below, which center-crops.
        Glide.with(context).load(url).into(imgView)
    }

    fun loadImgWithCache(context: Context, imgView: ImageView, url: String){
        // DiskCacheStrategy.ALL keeps both the original download and the center-cropped result on
        // disk, so later loads of the same url at the same size can skip the network and the
        // transform.
        Glide.with(context).load(url).apply(RequestOptions.centerCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imgView)
    }

    fun loadImg(context: Context, imgView: ImageView, res: Int) {
        Glide.with(context).load(res)
                .apply(RequestOptions.centerCropTransform())
                .into(imgView)

    }

    fun loadImgNoPlace(context: Context, imgView: ImageView, url: String?="") {
        Glide.with(context).load(url).apply(RequestOptions.centerCropTransform()).into(imgView)

    }
    fun loadImgCenterCrop(context: Context, imgView: ImageView, url: String) {
        Glide.with(context).load(url)
                .apply(RequestOptions.centerCropTransform())
                .into(imgView)

    }

    fun loadImgWithPlaceholder(context: Context, imgView: ImageView, url: String, placeholder: Int) {
        Glide.with(context).load(url)
                .apply(RequestOptions.centerCropTransform())
                .placeholder(placeholder).dontAnimate().into(imgView)
    }


    /**
     * Five male fallback avatars, picked by userId % 5 in loadImgWithPlaceholderWithError.
     */
    private val avatarList = mutableListOf(R.mipmap.img_error_one, R.mipmap.img_error_two, R.mipmap.img_error_three, R.mipmap.img_error_four, R.mipmap.img_error_five)

    /**
     * The placeholder is always the female one, while the error image depends on gender: for
     * example, a male user with userId 12 gets avatarList[2], img_error_three, and any other
     * gender value gets img_error_girl.
     */
    fun loadImgWithPlaceholderWithError(context: Context, imgView: ImageView, url: String, gender:Int, userId:Int) {
        Glide.with(context).load(url)
                .apply(RequestOptions.centerCropTransform())
                .placeholder(R.mipmap.img_placehold_female)
                .error(if (gender==UserConfig.GENDER_MALE) avatarList[userId%5] else R.mipmap.img_error_girl)
                .dontAnimate()
                .into(imgView)
    }

    fun loadImgWithPlaceholderNoCenter(context: Context, imgView: ImageView, url: String?="", placeholder: Int) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .into(imgView)
    }

    fun loadCircleImgWithPlaceholder(context: Context, imgView: ImageView, url: String?="", placeholder: Int) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .apply(RequestOptions.circleCropTransform())
                .dontAnimate()
                .into(imgView)
    }


    fun loadVideoThumb(context: Context, videoUrl: String, imgView: ImageView) {
        // In Glide, frameOf takes a time in microseconds, so this decodes the frame at 1 µs, which
        // is about the first frame of the video.
        Glide.with(context).load(videoUrl).apply(RequestOptions.frameOf(1).centerCrop()).into(imgView)
    }

    fun loadImgBlur(context: Context, imgView: ImageView, url: String, placeholder: Int = 0, sampling: Int = 3) {
        // Glide refuses to start a load for a destroyed Activity, so the method returns early
        // instead.
        if (context is Activity && context.isDestroyed) return
        // Blurs with radius 15, after downsampling by the sampling factor; the default of 3 trades
        // detail for a cheaper blur.
        Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(BlurTransformation(15, sampling))).placeholder(placeholder).into(imgView)
    }
}
