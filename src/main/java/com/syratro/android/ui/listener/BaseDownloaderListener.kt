package com.syratro.android.ui.listener

import android.util.Log
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener

/**
 * Empty defaults for a FileDownloader task, so a subclass overrides only the callbacks it needs;
 * errors are logged.
 */
open class BaseDownloaderListener : FileDownloadListener() {

    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
    }

    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
    }

    override fun completed(task: BaseDownloadTask?) {
    }

    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
    }

    override fun error(task: BaseDownloadTask?, e: Throwable?) {
        Log.e("BaseDownloaderListener", "download failed: ${task?.url}", e)
    }

    override fun warn(task: BaseDownloadTask?) {
    }
}
