/*
 * Passes text messages from a joined RTM channel to RtmManager.handleMessageReceived, the same
 * handler used for peer messages; all other channel callbacks do nothing.
 */
package com.syratro.android.agora.rtm

import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmFileMessage
import io.agora.rtm.RtmImageMessage
import io.agora.rtm.RtmMessage

/**
 * RTM 频道消息监听代理
 */
class RtmChannelListenerProxy : RtmChannelListener{

    override fun onMessageReceived(message: RtmMessage?, fromMember: RtmChannelMember?) {
        // Unlike the peer-message path, no empty-text check is made here; the text is passed on as
        // it arrives.
        val text = message!!.text
        RtmManager.handleMessageReceived(text)
    }

    override fun onImageMessageReceived(message: RtmImageMessage?, fromMember: RtmChannelMember?) {

    }

    override fun onFileMessageReceived(message: RtmFileMessage?, fromMember: RtmChannelMember?) {

    }

    override fun onMemberCountUpdated(memberCount: Int) {

    }

    override fun onAttributesUpdated(attributes: MutableList<RtmChannelAttribute>?) {

    }

    override fun onMemberJoined(member: RtmChannelMember?) {

    }

    override fun onMemberLeft(member: RtmChannelMember?) {

    }


}
