package com.syratro.android.host

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream

/**
 * The phone's gallery (the media provider, which Robolectric leaves out): each picture saved there, its row and its
 * file, written through the stream that ContentResolver.openOutputStream hands for the row.
 */
class Gallery : ContentProvider() {
    val pictures = mutableListOf<Pair<ContentValues, File>>()

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri = synchronized(pictures) {
        val file = File.createTempFile("gallery", null).apply { deleteOnExit() }
        pictures += ContentValues(values) to file
        ContentUris.withAppendedId(uri, pictures.size.toLong()).also {
            // a file descriptor's close fails on this JVM (Robolectric reaches into java.io), so the stream is given here
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(it) { FileOutputStream(file) }
        }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun getType(uri: Uri): String? = null
}
