/*
 * Runs a record-then-play screen where one button moves an AudioRecorder through its states.
 * NO_READY starts a recording named by timestamp plus a seconds counter, RECORDING stops both and
 * reveals the re-record and use controls, RECORDEND plays the first WAV file from FileUtil, and
 * PAUSE resumes recording. onPause pauses an active recording, and re-record releases the recorder
 * and creates a new one. audioRecorder is created in initView and then dereferenced with !!, so
 * initView must run before any click or lifecycle handler here.
 */
package com.syratro.android.ui.activity.dynamic

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.view.View

import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.enum_.RecordStatus
import com.syratro.android.manager.AudioRecorder
import com.syratro.android.record.AudioManage
import com.syratro.android.record.FileUtil
import com.syratro.android.record.MediaManager
import com.syratro.android.utils.LogUtil
import com.syratro.android.utils.TimeUtil
import com.syratro.android.utils.countDown
import com.syratro.android.utils.getKtString

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_sound_record.*

import java.text.SimpleDateFormat
import java.util.Date

/**
 * Description:<语音录制/播放界面><br>
 */
class SoundRecordActivity : BaseActivity(), View.OnClickListener {

    /**
     * Subscription of the on-screen counter; it is disposed when recording stops and in onDestroy.
     */
    private var mTimeDisposable: Disposable? = null

    /**
     * Nullable, but assigned in initView and replaced on each re-record.
     */
    private var audioRecorder: AudioRecorder? = null

    override fun getLayoutId(): Int = R.layout.activity_sound_record

    override fun initView() {
        iv_record.setOnClickListener(this)
        iv_rerecord.setOnClickListener(this)
        iv_success.setOnClickListener(this)

        audioRecorder = AudioRecorder()
    }

    override fun getPageName(): String = getKtString(R.string.sound_record)

    override fun onPause() {
        super.onPause()
        // Only an active recording is paused. The label then offers to continue, and a later tap
        // reaches the PAUSE branch, which calls startRecord again.
        if (audioRecorder!!.status == RecordStatus.RECORDING) {
            audioRecorder!!.pauseRecord()

            tv_record.text = getString(R.string.continue_recording)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the counter keeps its callback from writing to tv_time after the screen is
        // gone.
        mTimeDisposable?.dispose()
        audioRecorder!!.release()
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.iv_record -> {
                // Called on every tap of the record button, whatever the recorder's state.
                AudioManage.getInstance("mida").prepareAudio()
                when (audioRecorder!!.status) {
                    RecordStatus.NO_READY -> {
                        // The pattern gives a 14-digit name with one-second precision, so two
                        // recordings started in the same second get the same name.
                        val time = SimpleDateFormat("yyyyMMddHHmmss")
                                .format(Date())

                        audioRecorder!!.createDefaultAudio(time)
                        // The per-chunk callback only writes an empty log line; the audio bytes
                        // are not used here.
                        audioRecorder!!.startRecord { bytes, offset, length ->
                            LogUtil.e("")
                        }

                        tv_record.text = getString(R.string.txt_recording)
                        iv_record.setImageResource(R.mipmap.icon_sound_recording)
                        //计时开始
                        mTimeDisposable = countDown(0L, false, { sec ->
                            //录音中-计时
                            if (audioRecorder!!.status == RecordStatus.RECORDING) {
                                // sec is in seconds and TimeUtil takes milliseconds; for example,
                                // 75 becomes 75000. Ticks that arrive while the status is not
                                // RECORDING leave the text unchanged.
                                val timeStr = TimeUtil.getTimeSmartFormat(sec * 1000)
                                tv_time.text = timeStr
                            }
                        })

                    }
                    RecordStatus.RECORDING -> {
                        // Stopping the counter together with the recording freezes the elapsed
                        // time shown in tv_time.
                        audioRecorder?.stopRecord()
                        mTimeDisposable?.dispose()

                        tv_record.text = "播放"
                        iv_record.setImageResource(R.mipmap.icon_sound_play)

                        // Re-record and use are shown only once a recording has been stopped.
                        container_rerecord.visibility = View.VISIBLE
                        container_success.visibility = View.VISIBLE
                    }
                    RecordStatus.RECORDEND -> {
                        // Plays element 0 of whatever list FileUtil.getWavFiles returns, so which
                        // file plays depends on that list's order.
                        val recordings = FileUtil.getWavFiles()
                        //播放
                        tv_record.text = getString(R.string.txt_play)
                        iv_record.setImageResource(R.mipmap.icon_sound_play)

                        // The completion listener is empty, so the label and icon are not changed
                        // when playback ends.
                        MediaManager.playSound(this@SoundRecordActivity, recordings[0].path,
                                MediaPlayer.OnCompletionListener {

                                })
                    }

                    RecordStatus.PLAYING -> {
                        // This state only resets the label and icon; it does not touch the player.
                        tv_record.text = getString(R.string.txt_play)
                        iv_record.setImageResource(R.mipmap.icon_sound_play)
                    }

                    RecordStatus.PAUSE -> {
                        // Resumes with the same logging callback. The counter is not restarted
                        // here, but its ticks update the text again once the status is RECORDING.
                        audioRecorder!!.startRecord { bytes, offset, length ->
                            LogUtil.e("")
                        }
                        tv_record.text = getString(R.string.txt_recording)
                        iv_record.setImageResource(R.mipmap.icon_sound_recording)
                    }
                    else -> {
                    }
                }
            }
            //重录
            R.id.iv_rerecord -> {
                // Re-record hides the two buttons and replaces the recorder with a fresh one.
                audioRecorder!!.release()
                // The previous recorder is released before it is replaced, and hiding both
                // containers returns the screen to its pre-recording layout.
                audioRecorder = AudioRecorder()
                container_rerecord.visibility = View.GONE
                container_success.visibility = View.GONE
            }
            //使用录音
            R.id.iv_success -> {

            }
        }
    }


    companion object {

        /**
         * Uses startActivity, so no result comes back to the caller.
         */
        fun actionSoundRecord(activity: Activity) {
            val intent = Intent(activity, SoundRecordActivity::class.java)
            activity.startActivity(intent)
        }
    }


}
