/*
 * Integer codes placed in EventRtmCall to say which invitation callback fired; 0x00 to 0x09 name
 * the callbacks, and onCall uses 0xFF, so every value stays distinct.
 */
package com.syratro.android.agora.rtm

/**
 * RTM 常量
 */
object RtmConstant {
    const val onRemoteInvitationCanceled = 0x00

    const val onRemoteInvitationRefused = 0x01

    const val onLocalInvitationFailure = 0x02

    const val onLocalInvitationRefused = 0x03

    const val onLocalInvitationCanceled = 0x04

    const val onRemoteInvitationFailure = 0x05

    const val onLocalInvitationAccepted = 0x06

    const val onRemoteInvitationAccepted = 0x07

    const val onRemoteInvitationReceived = 0x08

    const val onLocalInvitationReceivedByPeer = 0x09

    const val onCall = 0xFF
}
