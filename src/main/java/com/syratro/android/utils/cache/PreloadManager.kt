package com.syratro.android.utils.cache

import android.content.Context
import com.syratro.android.utils.MD5Util
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Downloads the videos next to the one being watched into the cache, so that swiping to them plays
 * from the phone. Only pages within PRELOAD_LENGTH of the current one in the swipe direction are
 * fetched, and nothing is fetched while the pager moves.
 */
class PreloadManager private constructor(context: Context) {

    private val cacheDir = File(context.cacheDir, "video-preload").apply { mkdirs() }
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private val client = OkHttpClient()
    private val positions = LinkedHashMap<String, Int>()
    private val running = HashMap<String, Future<*>>()
    private var paused = false

    @Synchronized
    fun addPreloadTask(url: String, position: Int) {
        positions[url] = position
        if (!paused) start(url)
    }

    @Synchronized
    fun removePreloadTask(url: String) {
        positions.remove(url)
        running.remove(url)?.cancel(true)
    }

    /** The pager moves: stop fetching the pages that won't be next. */
    @Synchronized
    fun pausePreload(position: Int, isReverseScroll: Boolean) {
        paused = true
        positions.filterValues { !isNext(it, position, isReverseScroll) }.keys.forEach { running.remove(it)?.cancel(true) }
    }

    /** The pager rests at position: fetch the pages that come next. */
    @Synchronized
    fun resumePreload(position: Int, isReverseScroll: Boolean) {
        paused = false
        positions.filterValues { isNext(it, position, isReverseScroll) }.keys.forEach { start(it) }
    }

    /** The cached file when the whole video is there, else the address itself. */
    fun getPlayUrl(url: String): String = cacheFile(url).takeIf { it.exists() }?.absolutePath ?: url

    private fun isNext(taskPosition: Int, position: Int, isReverseScroll: Boolean) =
        if (isReverseScroll) taskPosition in position - PRELOAD_LENGTH until position
        else taskPosition in position + 1..position + PRELOAD_LENGTH

    private fun cacheFile(url: String) = File(cacheDir, MD5Util.getMD5String(url))

    private fun start(url: String) {
        if (cacheFile(url).exists() || running[url]?.isDone == false) return
        running[url] = executor.submit {
            val part = File(cacheDir, MD5Util.getMD5String(url) + ".part")
            runCatching {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    if (!response.isSuccessful) return@use
                    part.outputStream().use { out -> response.body()!!.byteStream().copyTo(out) }
                    part.renameTo(cacheFile(url))
                }
            }.onFailure { part.delete() }
        }
    }

    companion object {
        private const val PRELOAD_LENGTH = 2
        private var instance: PreloadManager? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PreloadManager =
            instance ?: PreloadManager(context.applicationContext).also { instance = it }
    }
}
