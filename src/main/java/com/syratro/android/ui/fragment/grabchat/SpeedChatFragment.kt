/*
 * Shows the video and audio prices for random matching and lets the user join or leave the
 * matching queue. mMatching is changed only through showMatching. It both picks which of the two
 * panels is visible and tells onDestroyView whether to cancel on exit. A successful enqueue
 * switches to the waiting panel. A confirmed cancel or an EventBus match event switches back, and
 * a match then plays an animation and opens the voice or video call screen by call type.
 */
package com.syratro.android.ui.fragment.grabchat

import android.view.View
import android.widget.TextView
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.event.EventSpeedSuccess
import com.syratro.android.entity.speed.SpeedPriceData
import com.syratro.android.manager.CallManager
import com.syratro.android.model.api.Api
import com.syratro.android.ui.popup.SpeedConfirmPopup
import com.syratro.android.ui.activity.video.VideoTalkActivity
import com.syratro.android.ui.activity.voice.VoiceTalkActivity
import com.syratro.android.ui.popup.showPopup
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.showFailedDialog
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.requestApi
import com.syratro.android.utils.showSpeedSuccessAnimationInWindow
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Speed match (速配): shows the video and audio prices (GET callme/v2/price); a button queues the
 * user for a random partner of that call type (POST callme/v2/enqueue); while queued, cancel
 * (after a confirm) leaves the queue (POST callme/v2/cancel), as does leaving the screen.
 */
class SpeedChatFragment : BaseFragment(), View.OnClickListener {
    /**
     * True between a successful enqueue and either a cancel reply or a match event. onDestroyView
     * reads it to leave the queue.
     */
    private var mMatching = false

    override fun getLayoutId(): Int = R.layout.fragment_speed_chat

    override fun init() {
        requireView().findViewById<View>(R.id.tv_speed_video).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_speed_audio).setOnClickListener(this)
        requireView().findViewById<View>(R.id.tv_speed_cancel).setOnClickListener(this)
        // Starts on the choice panel whatever visibility the layout itself declares.
        showMatching(false)
        loadPrice()
    }

    private fun loadPrice() {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().loadSpeedPrice(),
            object : ObserverResponseListener<BaseResponse<SpeedPriceData>> {
                override fun onNext(t: BaseResponse<SpeedPriceData>?) {
                    val price = t?.data ?: return
                    // The reply can arrive after the view is destroyed. This check keeps
                    // requireView from throwing in that case.
                    if (view == null) return
                    requireView().findViewById<TextView>(R.id.tv_speed_video_price).text =
                        getString(R.string.speed_price, price.video)
                    requireView().findViewById<TextView>(R.id.tv_speed_audio_price).text =
                        getString(R.string.speed_price, price.audio)
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                }
            })
    }

    private fun enqueue(type: CallManager.CallType) {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().openSpeedChat(type.value),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>?) {
                    // Only an OK reply switches to waiting. An error reply or a network failure
                    // shows the failure dialog and keeps the choice panel, so the user can try
                    // again.
                    if (t != null && t.isOk()) {
                        showMatching(true)
                    } else {
                        showFailedDialog(mActivity, t?.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    showFailedDialog(mActivity, e?.message)
                }
            })
    }

    private fun cancel() {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().cancelSpeedChat(),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>?) {
                    // Any reply, even an error one, switches back to the choice panel. A network
                    // error keeps the waiting panel and leaves mMatching true.
                    showMatching(false)
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                }
            })
    }

    private fun showMatching(matching: Boolean) {
        // The flag is set before the view check, so it follows the queue state even when there is
        // no view to update.
        mMatching = matching
        if (view == null) return
        requireView().findViewById<View>(R.id.ll_speed_choose).visibility = if (matching) View.GONE else View.VISIBLE
        requireView().findViewById<View>(R.id.ll_speed_matching).visibility = if (matching) View.VISIBLE else View.GONE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_speed_video -> enqueue(CallManager.CallType.VIDEO)
            R.id.tv_speed_audio -> enqueue(CallManager.CallType.AUDIO)
            // cancel runs only when the popup's callback passes true.
            R.id.tv_speed_cancel -> SpeedConfirmPopup(mActivity) { if (it) cancel() }.showPopup(mActivity)
        }
    }

    /**
     * Opts in to EventBus delivery, which onSpeedSuccess needs in order to receive match events.
     */
    override fun useEventBus(): Boolean = true

    /** The match (RTM push): the two avatars, then the call screen of its call type. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSpeedSuccess(event: EventSpeedSuccess) {
        // A match ends the waiting, so mMatching is cleared first and onDestroyView will not
        // cancel an entry that has already matched.
        showMatching(false)
        val data = event.speedData
        data.showSpeedSuccessAnimationInWindow("img_grab_wait.svga") {
            // Only the audio call type opens the voice screen; any other value opens the video
            // screen.
            if (data.call_type == CallManager.CallType.AUDIO.value) VoiceTalkActivity.actionSpeedVideo(mActivity, data.token, data.user, data.call_type)
            else VideoTalkActivity.actionSpeedVideo(mActivity, data.token, data.user, data.call_type)
        }
    }

    override fun onDestroyView() {
        // Leaving while still queued asks the server to cancel. The request goes through
        // requestApi, without the activity, and both its outcomes are ignored.
        if (mMatching) {
            requestApi(Api.getApiService().cancelSpeedChat(), object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>?) {}
                override fun onError(e: ExceptionHandle.ResponeThrowable?) {}
            })
        }
        super.onDestroyView()
    }
}
