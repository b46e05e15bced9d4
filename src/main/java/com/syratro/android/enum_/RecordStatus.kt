package com.syratro.android.enum_

/** The sound recorder's states, in the order a recording goes through them. */
enum class RecordStatus {
    NO_READY, READY, RECORDING, PAUSE, RECORDEND, PLAYING
}
