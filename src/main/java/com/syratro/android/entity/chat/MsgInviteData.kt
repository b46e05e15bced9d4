/*
 * Mutable wrapper holding one inviterId string.
 */
package com.syratro.android.entity.chat

data class MsgInviteData(var inviterId: String)
