/*
 * Plugs Glide into the Boxing picker as its media loader, turning absolute paths into file URIs.
 * Thumbnails are center-cropped to the requested size. Raw images load as bitmaps and report the
 * outcome to an optional callback.
 */
package com.syratro.android.ui.listener

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.widget.ImageView

import com.bilibili.boxing.loader.IBoxingCallback
import com.bilibili.boxing.loader.IBoxingMediaLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class BoxingGlideLoader : IBoxingMediaLoader {

    override fun displayThumbnail(img: ImageView, absPath: String, width: Int, height: Int) {
        Glide.with(img.context)
                .load("file://$absPath")
                .centerCrop()
                .override(width, height)
                .into(img)
    }


    @SuppressLint("CheckResult")
    override fun displayRaw(img: ImageView, absPath: String, width: Int, height: Int, callback: IBoxingCallback?) {
        val builder = Glide.with(img.context)
                .asBitmap()
                .load("file://$absPath")
        // Non-positive sizes skip override, so Glide sizes the image from the target. The returned
        // builder is discarded, which the CheckResult suppression allows.
        if (width > 0 && height > 0) {
            builder.override(width, height)
        }
        builder.listener(object : RequestListener<Bitmap?> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap?>?, isFirstResource: Boolean): Boolean {
                // Returning true stops Glide's own failure handling once the callback has been
                // told; without a callback, Glide proceeds as usual.
                return if (callback != null) {
                    callback.onFail(e)
                    true
                } else {
                    false
                }
            }

            override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                // With a callback, the bitmap is set by hand and returning true keeps Glide from
                // setting it again; otherwise Glide fills img itself.
                return if (resource != null && callback != null) {
                    img.setImageBitmap(resource)
                    callback.onSuccess()
                    true
                } else {
                    false
                }
            }
        }).into(img)
    }

}
