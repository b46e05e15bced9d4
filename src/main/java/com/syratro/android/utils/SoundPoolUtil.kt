/*
 * Plays app sounds through one shared MediaPlayer and drives a repeating vibration. play() and
 * release() share mMediaPlayer and mLooping, so a looping tone blocks one-shot sounds until
 * release() is called. vibrate() must run before cancel(), because only vibrate() fetches the
 * Vibrator.
 */
package com.syratro.android.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.syratro.android.BaseApplication
import com.syratro.android.R

object SoundPoolUtil {

    private var mMediaPlayer: MediaPlayer? = null
    /**
     * True while a looping sound owns the player; a one-shot play() checks it and does nothing
     * while it is set.
     */
    private var mLooping = false
    /**
     * Time in milliseconds of the last private-message ring, used to throttle playPMRing.
     */
    private var mLastPlayPMRing: Long = 0
    private var vibrator: Vibrator? = null
    /**
     * Alternating off and on durations: 1 s wait, 1 s vibrate, 1 s wait, 1 s vibrate.
     */
    private val vibratePattern = longArrayOf(1000, 1000, 1000, 1000)


    /**
     * 播放指定音频
     * @param resId 音频id
     * @param isLoop 是否循环播放，true 循环播放， false 非循环播放
     */
    fun play(resId: Int, isLoop: Boolean = false) {
        // Each call releases the previous player, then creates a new one and stores it in
        // mMediaPlayer; a one-shot sound never cuts off a looping tone.
        if (!isLoop && mLooping) return
        release()
        mLooping = isLoop
        // MediaPlayer.create returns null if the resource can't be prepared; the safe calls below
        // then skip setup and playback.
        mMediaPlayer = MediaPlayer.create(BaseApplication.getInstance(), resId)
        mMediaPlayer?.isLooping = isLoop
        mMediaPlayer?.setOnCompletionListener {
            //非循环播放则在播放完成后释放媒体播放器
            if (!isLoop) {
                release()
            }
        }
        mMediaPlayer?.start()
    }

    /**
     * 停止播放
     */
    fun release() {
        mMediaPlayer?.run {
            release()
        }
        mMediaPlayer = null
        // Clearing the flag lets one-shot sounds play again after a looping tone is stopped.
        mLooping = false
    }

    fun vibrate(){
        vibrator = BaseApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A repeat index of 0 restarts the pattern from its start, so the vibration runs until
            // cancel() is called.
            val vibrationEffect = VibrationEffect.createWaveform(vibratePattern, 0)
            val audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()
            vibrator?.vibrate(vibrationEffect, audioAttributes)
        } else {
            vibrator?.vibrate(vibratePattern, 0)
        }
    }

    /**
     * 播放私聊提示音
     */
    fun playPMRing() {
        val currentTime = System.currentTimeMillis()
        // Rings at most once per second: calls at 0 ms and 800 ms play only once, and a third call
        // at 1200 ms plays again.
        if (currentTime - mLastPlayPMRing > 1000) {
            play(R.raw.pm_ring)
            // The timestamp is updated even when play() returns early because a looping sound is
            // active.
            mLastPlayPMRing = currentTime
        }
    }

    /**
     * 停止震动
     */
    fun cancel(){
        // Does nothing if vibrate() has never run, because vibrator is still null.
        vibrator?.cancel()
    }
}
