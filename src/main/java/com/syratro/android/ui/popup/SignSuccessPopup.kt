/*
 * Shows the reward text from a completed sign-in. Each time it is dismissed, it posts EventSign(1)
 * on the default EventBus so other screens can refresh.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.entity.SignInfo
import com.syratro.android.entity.event.EventSign
import org.greenrobot.eventbus.EventBus

/**
 * Description: 签到成功
 *
 */
class SignSuccessPopup(context: Context, private val mSignInfo: SignInfo?, private val mCallback: () -> Unit = {}) :
        CenterPopupView(context), View.OnClickListener {

    override fun onCreate() {
        super.onCreate()

        val tvContent = findViewById<TextView>(R.id.tv_content)
        // Only the first award's text is shown; a null SignInfo or award list leaves the text
        // empty.
        tvContent.text = mSignInfo?.award?.get(0)?.text
        val tvConfirm = findViewById<TextView>(R.id.tv_confirm)

        tvConfirm.setOnClickListener(this)
    }

    /**
     * 关闭时发送签到事件
     */
    override fun onDismiss() {
        super.onDismiss()
        // Posted after super.onDismiss, whether the popup closed by the confirm button or any
        // other way.
        EventBus.getDefault().post(EventSign(1))

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_confirm -> {
                // The button only dismisses; the event itself is sent from onDismiss.
                dismiss()
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.layout_popu_sign_success
}
