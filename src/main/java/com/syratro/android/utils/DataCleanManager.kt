/*
 * Measures and empties the internal cache directory and, when one exists, the external one. The
 * size is summed recursively over all files, and clearing deletes each directory's contents but
 * keeps the directories themselves.
 */
package com.syratro.android.utils

import android.content.Context
import android.text.format.Formatter
import java.io.File

/** The app's cache folders: their size and clearing them. */
object DataCleanManager {

    private fun cacheDirs(context: Context) = listOfNotNull(context.cacheDir, context.externalCacheDir)

    fun getTotalCacheSize(context: Context): String =
        Formatter.formatFileSize(context, cacheDirs(context).sumOf { folderSize(it) })

    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun folderSize(file: File): Long =
        if (file.isDirectory) file.listFiles()?.sumOf { folderSize(it) } ?: 0L else file.length()
}
