/*
 * Shows a bottom popup with a call partner's nickname and avatar and one button that places a
 * video call to them. The companion show method builds it through XPopup, raised 20dp above the
 * bottom, and toggle puts it on screen. onCreate fills the views, wires the button and starts a 60
 * countdown whose callback dismisses the popup. The shared isShowed flag is set in onCreate and
 * cleared in onDismiss, so other code can tell whether one is showing.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.syratro.android.R
import com.syratro.android.entity.CallUserInfo
import com.syratro.android.manager.CallManager
import com.syratro.android.utils.countDown
import com.syratro.android.utils.ImageLoaderUtil
import kotlinx.android.synthetic.main.popup_call_mini.view.*

/**
 * Description: 最小化 视频/语音 通话
 */
class CallMiniPopup(context: Context, private val userInfo: CallUserInfo)
    : BottomPopupView(context), View.OnClickListener {

    companion object {

        /**
         * Shared by every instance; true only between an instance's onCreate and its onDismiss.
         */
        var isShowed = false

        fun show(context: Context, userInfo: CallUserInfo) {
            XPopup.Builder(context)
                    .offsetY(-SizeUtils.dp2px(20f))
                    .asCustom(CallMiniPopup(context, userInfo))
                    .toggle()
        }
    }

    override fun onCreate() {
        super.onCreate()
        isShowed = true
        tv_nickName.text = userInfo.nick_name
        ImageLoaderUtil.loadCircleImg(context, iv_avatar, userInfo.avatar)
        iv_call.setOnClickListener(this)

        //60秒自动取消隐藏
        countDown(60 * 1, true) {
            dismiss()
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        isShowed = false
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.iv_call -> {
                // Always uses the VIDEO type; the top activity must be a FragmentActivity or the
                // cast throws before the call is placed.
                CallManager.call(ActivityUtils.getTopActivity() as FragmentActivity, userInfo.id, CallManager.CallType.VIDEO)
                dismiss()
            }
        }

    }

    override fun getImplLayoutId() = R.layout.popup_call_mini
}
