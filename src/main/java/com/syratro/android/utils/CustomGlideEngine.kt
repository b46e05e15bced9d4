/*
 * Loads images for the Matisse picker through Glide. Full images and GIFs are resized to the
 * requested size, center-cropped and given high priority. Thumbnails use a square resize and a
 * placeholder. Each method loads nothing when the context or image view is null.
 * supportAnimatedGif reports that GIFs can animate.
 */
package com.syratro.android.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.engine.ImageEngine

class CustomGlideEngine : ImageEngine {
    /**
     * 加载图片
     */
    override fun loadImage(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView?, uri: Uri?) {
        val options1 = RequestOptions()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH)
                .centerCrop()
        // Options are built first, but the load only happens when both the view and the context
        // are non-null. A null uri is still passed to Glide.
        if (imageView != null && context != null) {
            Glide.with(context)
                    .load(uri)
                    .apply(options1)
                    .into(imageView)
        }
    }

    /**
     * 加载Gif
     */
    override fun loadGifImage(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView?, uri: Uri?) {
        val options1 = RequestOptions()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH)
                .centerCrop()
        if (imageView != null && context != null) {
            // asGif decodes the source as an animated GIF, so the picker's GIF preview plays.
            Glide.with(context).asGif()
                    .load(uri)
                    .apply(options1)
                    .into(imageView)
        }
    }

    /**
     * 加载缩略图
     */
    override fun loadGifThumbnail(context: Context?, resize: Int, placeholder: Drawable?, imageView: ImageView?, uri: Uri?) {
        val options1 = RequestOptions()
                .override(resize, resize)
                .centerCrop()
                .placeholder(placeholder)
        if (imageView != null && context != null) {
            // asBitmap decodes a single frame, so a GIF thumbnail stays still even though the full
            // view animates.
            Glide.with(context).asBitmap()
                    .load(uri)
                    .apply(options1)
                    .into(imageView)
        }
    }

    /**
     * 加载缩略图
     */
    override fun loadThumbnail(context: Context?, resize: Int, placeholder: Drawable?, imageView: ImageView?, uri: Uri?) {
        val options1 = RequestOptions()
                .override(resize, resize)
                .centerCrop()
                .placeholder(placeholder)
        if (imageView != null && context != null) {
            Glide.with(context).asBitmap()
                    .load(uri)
                    .apply(options1)
                    .into(imageView)
        }
    }

    /**
     * Always true, which tells Matisse that animated GIFs can be shown through loadGifImage.
     */
    override fun supportAnimatedGif(): Boolean {
        return true
    }
}
