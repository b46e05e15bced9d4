package com.syratro.android.record

import com.syratro.android.BaseApplication
import java.io.File

/** Where the sound recorder keeps its files. */
object FileUtil {

    /** The folder of the recordings, made on first use. */
    @JvmStatic
    fun getWavFileDir(): File =
        File(BaseApplication.getInstance().getExternalFilesDir(null) ?: BaseApplication.getInstance().filesDir, "record")
            .apply { mkdirs() }

    /** The finished recordings, newest first. */
    @JvmStatic
    fun getWavFiles(): List<File> =
        getWavFileDir().listFiles { file -> file.name.endsWith(".wav") }?.sortedByDescending { it.lastModified() } ?: emptyList()
}
