/*
 * Shows a bottom sheet where the user picks a video or voice call with another user. It first
 * fetches that user's info so it can label each option with a price. The fetched info is kept so
 * that a tap can choose between the plain call type and the _EXP call type. The choice goes to the
 * callback, and the sheet then closes.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.BottomPopupView
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.home.OtherAnchorInfo
import com.syratro.android.manager.CallManager.CallType
import com.syratro.android.model.api.Api
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import kotlinx.android.synthetic.main.layout_talk_type.view.*

class TalkTypePopup(
    context: Context,
    private val userId: Int,
    private val callBack: (CallType) -> Unit = {}
) : BottomPopupView(context), View.OnClickListener {

    // Null until the info request succeeds, so a tap before then, or after a failed request, takes
    // the _EXP branch in onClick.
    private var mAnchorInfo: OtherAnchorInfo? = null

    override fun getImplLayoutId(): Int = R.layout.layout_talk_type
    override fun onCreate() {
        super.onCreate()
        ll_video_talk.setOnClickListener(this)
        ll_voice_talk.setOnClickListener(this)

        //获取当前对方是否收费，还是免费
        Api.getBaseModel().subscribe(context, Api.getApiService().getAnchorInfo(userId), object :
            ObserverResponseListener<BaseResponse<OtherAnchorInfo>> {
            override fun onNext(t: BaseResponse<OtherAnchorInfo>) {
                // Only a successful response changes the labels; in every other case the labels
                // are left as they are.
                if (t.isOk()) {
                    mAnchorInfo = t.data
                    //主播，皆需付费
                    if (t.data.is_anchor) {
                        // Anchors show the same text for both options, whatever their price
                        // settings are.
                        tv_video_price.setText("对方付费")
                        tv_audio_price.setText("对方付费")
                    } else {//非主播
                        when { //未免费过上限
                            // When free_called is false, both labels read as limited-time free,
                            // and the return skips the per-minute pricing below.
                            !t.data.settings.free_called -> {
                                tv_video_price.setText("限时免费")
                                tv_audio_price.setText("限时免费")
                                return
                            }
                            // For example, a video_price of 5 gives "5金币/分钟", and zero or less
                            // shows free.
                            t.data.settings.video_price > 0 -> {
                                tv_video_price.setText(t.data.settings.video_price.toString() + "金币/分钟")
                            }
                            else -> {
                                tv_video_price.setText("免费")
                            }
                        }
                        // Reached only when free_called is true; audio is priced on its own, apart
                        // from video.
                        if (t.data.settings.audio_price > 0) {
                            tv_audio_price.setText(t.data.settings.audio_price.toString() + "金币/分钟")
                        } else {
                            tv_audio_price.setText("免费")
                        }
                    }
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // If free_called is true, this picks VIDEO; in any other case, including missing info,
            // it picks VIDEO_EXP.
            R.id.ll_video_talk -> {
                //在免费范围之中，优先使用免费的
                callBack.invoke(if (mAnchorInfo?.settings?.free_called == true) CallType.VIDEO else CallType.VIDEO_EXP)
            }
            R.id.ll_voice_talk -> {
                //在免费范围之中，优先使用免费的
                callBack.invoke(if (mAnchorInfo?.settings?.free_called == true) CallType.AUDIO else CallType.AUDIO_EXP)

            }
        }
        // Runs after any click on the popup's listened views, so the sheet closes after either
        // choice.
        dismiss()
    }
}
