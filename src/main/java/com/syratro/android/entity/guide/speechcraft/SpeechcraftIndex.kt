/*
 * Pairs an integer version with a list of file name strings.
 */
package com.syratro.android.entity.guide.speechcraft

data class SpeechcraftIndex(val version: Int, val files: ArrayList<String>)
