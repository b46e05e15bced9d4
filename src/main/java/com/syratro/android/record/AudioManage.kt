package com.syratro.android.record

import android.content.Context
import android.media.AudioManager
import com.syratro.android.BaseApplication
import java.io.File

/**
 * Prepares the phone for recording into a named folder: the folder exists and other apps' sound is
 * paused for as long as this app holds the audio focus.
 */
class AudioManage private constructor(val dir: File) {

    private val audioManager =
        BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE) as AudioManager

    fun prepareAudio(): Boolean {
        dir.mkdirs()
        @Suppress("DEPRECATION")
        return audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT) ==
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    companion object {
        private val instances = HashMap<String, AudioManage>()

        @JvmStatic
        fun getInstance(dirName: String): AudioManage = instances.getOrPut(dirName) {
            AudioManage(File(BaseApplication.getInstance().filesDir, dirName))
        }
    }
}
