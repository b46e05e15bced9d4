/*
 * Keeps one BeanSet of speechcraft content that BeanSet.load() builds when the singleton is
 * created and init() later refreshes from the server. loadIndex fetches an index holding a version
 * and file paths. When that version differs from the set's, the set is cleared, given the new
 * version, and each listed file is downloaded and fed into it line by line. Downloads run
 * asynchronously, so getBeanSet may return a set that is still being filled.
 */
package com.syratro.android.manager

import com.syratro.android.entity.guide.speechcraft.SpeechcraftIndex
import com.syratro.android.entity.guide.speechcraft.bean.BeanSet
import com.syratro.android.model.api.Api
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.logd
import com.syratro.android.utils.loge
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.requestApi

class SpeechcraftManager private constructor() {

    private lateinit var mBeanSet: BeanSet

    /**
     * Assigning the lateinit field here ensures it is set before getBeanSet or loadIndex can read
     * it.
     */
    init {
        loadBeanSet()
    }

    fun getBeanSet(): BeanSet {
        return mBeanSet
    }

    private fun loadIndex() {
        logd(TAG, "loadIndex")
        requestApi(Api.getApiService().getSpeechcraftIndex(), object :
                ObserverResponseListener<SpeechcraftIndex> {

            override fun onNext(t: SpeechcraftIndex) {
                logd(TAG, "loadIndex.onNext: $t")
                // Example: with a stored version of 3 and an index version of 4, the set is
                // cleared, becomes version 4 and is refilled from every path. An index version of
                // 3 leaves the set untouched.
                if (!checkVersion(t.version)) {
                    mBeanSet.clear()
                    mBeanSet.resetVersion(t.version)
                    for (path in t.files) {
                        // load speechcraft
                        loadRemoteSpeechcraft(path)
                    }
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                loge(TAG, "loadIndex.onError", e)
            }
        })
    }

    private fun loadBeanSet() {
        logd(TAG, "loadBeanSet")
        mBeanSet = BeanSet.load()
    }

    private fun loadRemoteSpeechcraft(remoteUrl: String) {
        logd(TAG, "loadRemoteSpeechcraft: $remoteUrl")
        requestApi(Api.getRawApiService().loadRemoteFile(remoteUrl), object :
                ObserverResponseListener<String> {

            override fun onNext(t: String?) {
                logd(TAG, "loadRemoteSpeechcraft.onNext: $remoteUrl")
                logd(TAG, "loadRemoteSpeechcraft.onNext: $t")
                // Null or empty bodies are ignored. Any other body is split on newline characters,
                // and the resulting lines go to initBody.
                if (!t.isNullOrEmpty()) {
                    mBeanSet.initBody(t.split('\n'))
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                loge(TAG, "loadRemoteSpeechcraft.onError: $remoteUrl", e)
            }
        })
    }

    private fun checkVersion(version: Int): Boolean {
        return mBeanSet.version == version
    }

    companion object {
        var TAG = "SpeechcraftManager"
            private set

        /**
         * The instance is built once, under synchronization, on first access. Because init() goes
         * through it, construction and loadBeanSet always finish before loadIndex runs.
         */
        val instance: SpeechcraftManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SpeechcraftManager() }

        fun init() {
            instance.loadIndex()
        }
    }
}
