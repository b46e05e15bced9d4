/*
 * Keeps at most one MediaPlayer: each playSound first releases the current one, then prepares and
 * starts the new file synchronously.
 */
package com.syratro.android.record

import android.content.Context
import android.media.MediaPlayer

/** Plays one sound file at a time. */
object MediaManager {

    private var player: MediaPlayer? = null

    fun playSound(context: Context, path: String, onCompletion: MediaPlayer.OnCompletionListener) {
        release()
        player = MediaPlayer().apply {
            try {
                setOnCompletionListener(onCompletion)
                setDataSource(path)
                prepare()
                start()
            } catch (e: Exception) {
                this.release()
                throw e
            }
        }
    }

    fun release() {
        player?.release()
        player = null
    }
}
