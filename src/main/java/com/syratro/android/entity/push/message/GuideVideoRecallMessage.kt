/*
 * Handles a recall push by opening the guide recall video screen with the parsed GuideRecallInfo.
 * Nothing happens while a video call is the top activity.
 */
package com.syratro.android.entity.push.message

import com.blankj.utilcode.util.ActivityUtils
import com.syratro.android.BaseApplication
import com.syratro.android.agora.rtm.RtmPushInfo
import com.syratro.android.entity.push.GuideRecallInfo
import com.syratro.android.ui.activity.call.VideoCallActivity
import com.syratro.android.ui.activity.video.GuideReCallVideoActivity
import com.syratro.android.utils.translateJson

class GuideVideoRecallMessage : Message() {

    override fun handle(messageContent: RtmPushInfo) {
        // Returns before parsing, so no recall screen is started over VideoCallActivity.
        if (ActivityUtils.getTopActivity() is VideoCallActivity) return
        // Unlike most handlers here, a null body is skipped instead of throwing.
        messageContent.body?.apply {
            val call = translateJson(GuideRecallInfo::class.java)
            // Started from the application instance, not from the top activity.
            GuideReCallVideoActivity.actionRecallGuideVideo(BaseApplication.getInstance(), call)
        }
    }
}
