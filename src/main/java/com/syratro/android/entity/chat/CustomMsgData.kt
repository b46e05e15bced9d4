/*
 * Mutable record of a callType string, a Long duration and a status string.
 */
package com.syratro.android.entity.chat

data class CustomMsgData(var callType: String, var duration: Long, var status: String) {

}
