/*
 * Shows a centered sign-in prompt whose sign button reports 1 to the caller and calls the sign
 * API. On success, it swaps the form for an SVGA animation, then dismisses itself and opens
 * SignSuccessPopup with the returned data. isConfirm records that the button was pressed, so
 * onDismiss reports 0 only when the popup closes without it. The views and mSvgUtil are assigned
 * in onCreate, before any click can reach userSign.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.SignInfo
import com.syratro.android.model.api.Api
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.SvgUtil
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showPopup
import com.opensource.svgaplayer.SVGAImageView

/**
 * Description: 用户签到
 *
 * @param mCallback 0-取消， 1-签到确认
 */
class SignPopup(context: Context, private val mCallback: (Int) -> Unit = {}) :
    CenterPopupView(context), View.OnClickListener {

    // Set before the request starts, so onDismiss stays silent after a press even if the request
    // brings no data.
    var isConfirm = false

    var svg_box: SVGAImageView? = null

    var container: ConstraintLayout? = null

    override fun onCreate() {
        super.onCreate()

        // Assigned here because userSign reads the lateinit field inside the request's onNext.
        mSvgUtil = SvgUtil.getInstance()

        val confirmSign = findViewById<TextView>(R.id.now_sign)
        svg_box = findViewById(R.id.svg_box)
        container = findViewById(R.id.container)

        confirmSign.setOnClickListener(this)

    }


    private fun userSign() {

        isConfirm = true
        Api.getBaseModel().subscribe(context, Api.getApiService().sign(),
            object : ObserverResponseListener<BaseResponse<SignInfo>> {
                override fun onNext(t: BaseResponse<SignInfo>) {

                    // Hides the form and shows the animation view in its place.
                    svg_box?.visibility = View.VISIBLE
                    container?.visibility = View.GONE

                    svg_box?.let {
                        // The trailing lambda dismisses this popup and opens SignSuccessPopup with
                        // t.data; since isConfirm is already true, that dismissal does not report
                        // 0 to mCallback.
                        mSvgUtil.loadSvg("svg_sign.svga", it, 1, null) {
                            dismiss()
                            showPopup(
                                context,
                                SignSuccessPopup(context, t.data) {

                                }
                            ).toggle()
                        }
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {

                }

            }, true, false
        )
    }

    private lateinit var mSvgUtil: SvgUtil

    override fun onDismiss() {
        super.onDismiss()

        // Reached on any close, such as back press or outside touch; 0 means the user left without
        // pressing the sign button.
        if (! isConfirm) {
            mCallback.invoke(0)
        }

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.now_sign -> {
                // Reports 1 before the request result is known, so the caller hears 1 even when
                // the request fails.
                mCallback.invoke(1)
                userSign()
            }
        }
    }

    override fun getImplLayoutId(): Int = R.layout.layout_popu_sign
}
