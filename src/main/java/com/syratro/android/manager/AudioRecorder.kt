/*
 * A recording runs through createDefaultAudio, startRecord, then any number of pauseRecord and
 * startRecord pairs, then stopRecord, and finally release. While recording, a background thread
 * reads chunks into a PCM file and hands each one to the listener. Pause and stop change the
 * shared volatile status, which ends that thread's loop, and then wait for the thread to finish.
 * On stop, the PCM data is given a 44-byte WAV header and the PCM file is deleted.
 */
package com.syratro.android.manager

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.syratro.android.enum_.RecordStatus
import com.syratro.android.record.FileUtil
import com.syratro.android.record.RecordStreamListener
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Records the microphone with AudioRecord (16 kHz, mono, 16 bit) into a PCM file, with pause and
 * resume, and on stop writes it out as `<name>.wav` in FileUtil's recording folder.
 */
class AudioRecorder {

    companion object {
        private const val SAMPLE_RATE = 16000
        private const val CHANNEL = AudioFormat.CHANNEL_IN_MONO
        private const val ENCODING = AudioFormat.ENCODING_PCM_16BIT
    }

    /**
     * The calling thread writes this and the recording thread's loop reads it. Volatile lets the
     * loop see a pause or stop without locking.
     */
    @Volatile
    var status = RecordStatus.NO_READY
        private set

    private var audioRecord: AudioRecord? = null
    private var bufferSize = 0
    private var fileName: String? = null
    private var recordThread: Thread? = null

    private val pcmFile: File
        get() = File(FileUtil.getWavFileDir(), "$fileName.pcm")

    /** Prepares a new recording named [fileName]. */
    fun createDefaultAudio(fileName: String) {
        // Any earlier AudioRecord is dropped before a new one is made. Deleting the old PCM file
        // below makes the new recording start empty, since writePcm only appends.
        audioRecord?.release()
        bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING)
        audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize)
        this.fileName = fileName
        pcmFile.delete()
        status = RecordStatus.READY
    }

    /** Starts (or resumes after pauseRecord) recording; [listener] gets each chunk read. */
    fun startRecord(listener: RecordStreamListener?) {
        val record = checkNotNull(audioRecord) { "createDefaultAudio first" }
        // Any other state, including RECORDING, returns here, so a second reading thread is never
        // started.
        if (status != RecordStatus.READY && status != RecordStatus.PAUSE) return
        record.startRecording()
        status = RecordStatus.RECORDING
        recordThread = Thread { writePcm(record, listener) }.apply { start() }
    }

    private fun writePcm(record: AudioRecord, listener: RecordStreamListener?) {
        val data = ByteArray(bufferSize)
        // Append mode lets a resumed recording continue the same file after a pause.
        FileOutputStream(pcmFile, true).use { out ->
            while (status == RecordStatus.RECORDING) {
                val read = record.read(data, 0, bufferSize)
                if (read > 0) {
                    out.write(data, 0, read)
                    listener?.recordOfByte(data, 0, read)
                }
            }
        }
    }

    fun pauseRecord() {
        if (status != RecordStatus.RECORDING) return
        status = RecordStatus.PAUSE
        stopReading()
    }

    /** Ends the recording and writes the WAV file. */
    fun stopRecord() {
        if (status != RecordStatus.RECORDING && status != RecordStatus.PAUSE) return
        status = RecordStatus.RECORDEND
        stopReading()
        pcmToWav(pcmFile, File(FileUtil.getWavFileDir(), "$fileName.wav"))
        pcmFile.delete()
    }

    fun release() {
        if (status == RecordStatus.RECORDING) stopRecord()
        audioRecord?.release()
        audioRecord = null
        status = RecordStatus.NO_READY
    }

    private fun stopReading() {
        audioRecord?.stop()
        // Waiting for the thread means the file is closed with its last chunk written before
        // stopRecord converts it.
        recordThread?.join()
        recordThread = null
    }

    private fun pcmToWav(pcm: File, wav: File) {
        // One second of audio is 16000 samples of 2 bytes, 32000 bytes. The header then gives a
        // RIFF size of 32036, a byte rate of 32000 and a block align of 2.
        val dataLength = if (pcm.exists()) pcm.length().toInt() else 0
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(dataLength + 36).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(dataLength)
        FileOutputStream(wav).use { out ->
            out.write(header.array())
            if (dataLength > 0) pcm.inputStream().use { it.copyTo(out) }
        }
    }
}
