/*
 * Fetches an image by URL through Glide, inserts a MediaStore image entry named fileName plus
 * ".jpg" and writes the bitmap into it as JPEG at quality 100. The work runs on the IO scheduler,
 * and the outcome shows one of two toasts on the main thread.
 */
package com.syratro.android.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import com.bumptech.glide.Glide
import com.syratro.android.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Saves a picture given by its URL into the phone's gallery. */
object RxSaveImage {

    fun saveImageToGallery(context: Context, url: String?, fileName: String) {
        Observable.fromCallable {
            // submit().get() blocks until Glide finishes and throws on a failed load, which leads
            // to the failure toast.
            val bitmap = Glide.with(context).asBitmap().load(url).submit().get()
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, "$fileName.jpg")
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            }
            val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
            context.contentResolver.openOutputStream(uri)!!.use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
            true
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ showCenterToast(R.string.save_image_success) }, { showCenterToast(R.string.save_image_failed) })
    }
}
