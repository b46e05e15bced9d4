/*
 * Shows a bottom sheet that shares one Umeng media object to WeChat, WeChat Moments, QQ or Qzone.
 * onCreate sends clicks on all five clickable views to onClick. onClick logs the chosen channel
 * through UmengEvent, starts a share for the matching SHARE_MEDIA, and then dismisses the popup on
 * every click, including cancel. shareContent sends the media only when it is a UMImage or a
 * UMWeb. The listener reports success, failure or cancellation as a centered toast.
 */
package com.syratro.android.ui.popup

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.lxj.xpopup.core.BottomPopupView
import com.syratro.android.R
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.showCenterToast
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.BaseMediaObject
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class SharePopup(private val activity: Activity) : BottomPopupView(activity), View.OnClickListener {

    /**
     * mUMMedia is lateinit and is set only here, after the primary constructor has run, so this
     * constructor must have been used before any share target is tapped.
     */
    constructor(activity: Activity, media: BaseMediaObject) : this(activity) {
        mUMMedia = media
    }

    private val shareListener: UMShareListener = object : UMShareListener {
        /**
         * @param platform 平台类型
         * @descrition 分享开始的回调
         */
        override fun onStart(platform: SHARE_MEDIA?) {}

        /**
         * @param platform 平台类型
         * @descrition 分享成功的回调
         */
        override fun onResult(platform: SHARE_MEDIA?) {
            showCenterToast("分享成功")
        }

        /**
         * @param platform 平台类型
         * @param t        错误原因
         * @descrition 分享失败的回调
         */
        override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
            // Shows the throwable's message when there is one, and falls back to a fixed failure
            // text when t or its message is null.
            showCenterToast(t?.message ?: "分享失败")
        }

        /**
         * @param platform 平台类型
         * @descrition 分享取消的回调
         */
        override fun onCancel(platform: SHARE_MEDIA?) {
            showCenterToast("取消分享")

        }
    }
    private lateinit var mUMMedia: BaseMediaObject

    override fun onCreate() {
        super.onCreate()
        findViewById<LinearLayout>(R.id.ll_share_wx).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_share_wx_circle).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_share_qq).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_share_qqzone).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_share_cancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The cancel icon has no branch here, so a tap on it only reaches the dismiss below.
        when (v?.id) {
            R.id.ll_share_wx -> {
                UmengEvent.eventShareWay("微信")
                shareContent(SHARE_MEDIA.WEIXIN)
            }
            R.id.ll_share_wx_circle -> {
                UmengEvent.eventShareWay("微信朋友圈")
                shareContent(SHARE_MEDIA.WEIXIN_CIRCLE)
            }
            R.id.ll_share_qq -> {
                UmengEvent.eventShareWay("QQ")
                shareContent(SHARE_MEDIA.QQ)
            }
            R.id.ll_share_qqzone -> {
                UmengEvent.eventShareWay("QQ控件")
                shareContent(SHARE_MEDIA.QZONE)
            }
        }
        dismiss()
    }

    private fun shareContent(platform: SHARE_MEDIA) {
        // Both branches build the same ShareAction, and the casts choose the withMedia overload
        // for the concrete type; any other media type shares nothing.
        if (mUMMedia is UMImage) {
            ShareAction(activity).setPlatform(platform)
                    .withMedia(mUMMedia as UMImage)
                    .setCallback(shareListener)
                    .share()
        } else if (mUMMedia is UMWeb) {
            ShareAction(activity).setPlatform(platform)
                    .withMedia(mUMMedia as UMWeb)
                    .setCallback(shareListener)
                    .share()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.layout_share_popup
}
