package com.syratro.android.entity.home

/**
 * Preset greeting texts for the one-key hello.
 */
data class TextDataInfo(var text: List<String>)
