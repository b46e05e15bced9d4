/*
 * Builds a signature by appending a unix value, derived from sec and xTime, to mapStr, then
 * encrypting it with a key derived from requestId and that same value.
 */
package com.syratro.android.utils

object SignUtils {

    fun getBasicPassWd(requestId: String, mapStr: String, sec: Int, xTime: Long): String {
        val unix = GetAesKeyUtil.getInstance().getUnixTime(sec, xTime)
        val sign = mapStr + unix
        val aesKey = GetAesKeyUtil.getInstance().getAesKey(requestId, unix)
        return Crypt.getInstance().encrypt(aesKey, sign)
    }
}
