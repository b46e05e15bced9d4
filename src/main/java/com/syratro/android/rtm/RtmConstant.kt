package com.syratro.android.rtm

/**
 * RTM常量
 */
object RtmConstant {

    //--------------------localInvitation-------------------

    /**
     * LocalInvitationState：LOCAL_INVITATION_STATE_FAILURE 2
     * 呼叫发起方拨打失败
     */
    const val onLocalInvitationFailure = 2

    /**
     * onLocalInvitationReceivedByPeer 9
     * 被叫发出去的呼叫到达被呼叫方
     */
    const val onLocalInvitationReceivedByPeer = 9

    /**
     * onLocalInvitationAccepted 6
     * 呼叫接收（呼叫方视角):
     */
    const val onLocalInvitationAccepted = 6

    /**
     * onLocalInvitationRefused 3
     * 呼叫拒绝（呼叫方视角)
     */
    const val onLocalInvitationRefused = 3


    /**
     * onLocalInvitationCanceled 4
     * 呼叫取消（呼叫方视角）
     */
    const val onLocalInvitationCanceled = 4

    //--------------------remoteInvitation--------------

    /**
     * onRemoteInvitationReceived 8
     *  呼叫邀请收到（被呼叫方视角)
     */
    const val onRemoteInvitationReceived = 8

    /**
     * onRemoteInvitationCanceled 0
     * 接收到呼叫取消
     */
    const val onRemoteInvitationCanceled = 0

    /**
     * onRemoteInvitationAccepted 7
     * 呼叫接收(被叫方)
     */
    const val onRemoteInvitationAccepted = 7

    /**
     * onRemoteInvitationRefused 1
     * 呼叫拒绝(被叫方)
     */
    const val onRemoteInvitationRefused = 1

    /**
     * onRemoteInvitationFailure = 5
     * 呼叫邀请收到失败（被呼叫方视角）
     */
    const val onRemoteInvitationFailure = 5

}
