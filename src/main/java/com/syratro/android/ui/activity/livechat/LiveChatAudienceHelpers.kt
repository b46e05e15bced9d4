package com.syratro.android.ui.activity.livechat

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.ProgressBar
import androidx.fragment.app.FragmentActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.livechat.BroadcasterIdList
import com.syratro.android.entity.livechat.BroadcasterToken
import com.syratro.android.manager.CallManager
import com.syratro.android.ui.popup.LiveChatCallPopup
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import io.agora.rtc.Constants
import io.agora.rtc.IRtcChannelEventHandler
import io.agora.rtc.RtcChannel

// Callbacks of LiveChatAudienceActivity: API results, RTC channel events, timers and clicks.

/** Call permission result: granted starts the engine, refused leaves the empty screen. */
class PermissionRequestCallback(private val activity: LiveChatAudienceActivity) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {
        if (granted) activity.initEngine() else activity.showEmptyUI()
    }
}

/** The broadcaster id list: stored, then the idle slots are filled from it. */
class BroadcasterIdsListener(private val activity: LiveChatAudienceActivity)
    : ObserverResponseListener<BaseResponse<BroadcasterIdList>> {

    override fun onNext(t: BaseResponse<BroadcasterIdList>) {
        activity.mHasPendingRequestApi = false
        if (activity.isDestroyed) return
        val list = if (t.isOk) t.data else null
        activity.mBroadcasterIdList = list
        if (list == null || list.size == 0) {
            if (activity.allSlotIdled) activity.showEmptyUI()
            return
        }
        activity.refreshAllBroadcastersSync()
    }

    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
        activity.mHasPendingRequestApi = false
        if (!activity.isDestroyed && activity.allSlotIdled) activity.showEmptyUI()
    }
}

/** One broadcaster's token: joins its live channel as audience and shows it in [slot]. */
class BroadcasterTokenListener(private val activity: LiveChatAudienceActivity,
                               private val broadcastId: Int,
                               private val slot: LiveChatAudienceActivity.BroadcasterSlot)
    : ObserverResponseListener<BaseResponse<BroadcasterToken>> {

    override fun onNext(t: BaseResponse<BroadcasterToken>) {
        val token = t.data
        if (!t.isOk || token == null) {
            giveUp()
            return
        }
        if (!activity.mRenderBroadcasters.containsKey(broadcastId)) {
            // The slots were cleared meanwhile: this slot is free again.
            slot.release()
            activity.refreshAllBroadcastersSync()
            return
        }
        val channel = activity.rtcEngine.createRtcChannel(token.live.channel_id)
        channel.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
        channel.setRtcChannelEventHandler(activity.mChannelEventHandler)
        val broadcaster = activity.Broadcaster(slot, broadcastId, channel, token)
        activity.mRenderBroadcasters[broadcastId] = broadcaster
        broadcaster.joinChannel()
    }

    override fun onError(e: ExceptionHandle.ResponeThrowable?) = giveUp()

    private fun giveUp() {
        activity.mRenderBroadcasters.remove(broadcastId)
        slot.showEmpty()
        slot.release()
    }
}

/** Events of the joined broadcaster channels (the broadcaster's uid is its id). */
class ChannelEventHandler(private val activity: LiveChatAudienceActivity) : IRtcChannelEventHandler() {

    override fun onRemoteVideoStateChanged(rtcChannel: RtcChannel, uid: Int, state: Int, reason: Int, elapsed: Int) {
        val broadcaster = activity.mRenderBroadcasters[uid]
        // A stream resuming from FROZEN keeps its view.
        if (state == Constants.REMOTE_VIDEO_STATE_DECODING
                && broadcaster?.lastRemoteVideoState != Constants.REMOTE_VIDEO_STATE_FROZEN) {
            activity.runOnUiThread { activity.setupRemoteVideo(rtcChannel, uid) }
        }
        broadcaster?.lastRemoteVideoState = state
    }

    override fun onUserOffline(rtcChannel: RtcChannel, uid: Int, reason: Int) {
        activity.runOnUiThread {
            val broadcaster = activity.mRenderBroadcasters[uid] ?: return@runOnUiThread
            activity.destoryBroadcaster(broadcaster)
            activity.refreshAllBroadcastersSync()
        }
    }
}

/** Draws the auto-refresh progress. */
class ProgressUpdateListener(private val progressBar: ProgressBar) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        progressBar.progress = animation.animatedValue as Int
    }
}

/** A second of the auto-refresh countdown: the bar is drawn by the animator, so nothing to do. */
class TimerRefreshNext(private val activity: LiveChatAudienceActivity) : (Long) -> Unit {
    override fun invoke(second: Long) {
    }
}

/** End of the auto-refresh countdown: shows new broadcasters and starts the next countdown. */
class TimerRefreshFinish(private val activity: LiveChatAudienceActivity) : () -> Unit {
    override fun invoke() {
        if (activity.isFinishing) return
        activity.clearSlots()
        activity.refreshAllBroadcastersSync()
        activity.timerRefresh()
    }
}

private val LiveChatAudienceActivity.Broadcaster.activity: LiveChatAudienceActivity
    get() = slot.layout.context as LiveChatAudienceActivity

/** The broadcaster's channel did not show video in time: it is dropped for another one. */
class JoinTimeoutCallback(private val broadcaster: LiveChatAudienceActivity.Broadcaster) : () -> Unit {
    override fun invoke() {
        if (broadcaster.mIsJoinSuccess) return
        val activity = broadcaster.activity
        activity.destoryBroadcaster(broadcaster)
        activity.refreshAllBroadcastersSync()
    }
}

/** The slot's refresh button: this broadcaster makes way for another one. */
class PreviewRefreshCallback(private val broadcaster: LiveChatAudienceActivity.Broadcaster) : () -> Unit {
    override fun invoke() {
        val activity = broadcaster.activity
        activity.destoryBroadcaster(broadcaster)
        activity.refreshAllBroadcastersSync(true)
    }
}

class RefreshClickListener(private val callback: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) = callback()
}

/** Tapping a broadcaster's video asks to confirm the price, then video-calls them. */
class PreviewClickListener(private val context: Context,
                           private val broadcaster: LiveChatAudienceActivity.Broadcaster) : View.OnClickListener {
    override fun onClick(v: View?) {
        LiveChatCallPopup.show(context, broadcaster.token.user) { isOk ->
            if (isOk) CallManager.call(context as FragmentActivity, broadcaster.broadcastId, CallManager.CallType.VIDEO)
        }
    }
}
