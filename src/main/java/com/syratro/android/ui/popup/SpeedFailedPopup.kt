/*
 * Shows a match-failure notice with an optional message. It closes from either the confirm button
 * or the close icon.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R

/**
 * 速配失败
 */
class SpeedFailedPopup(context: Context) : CenterPopupView(context) {

    private var mContent: String? = null
    private var mCallBack: () -> Unit = {}

    constructor(context: Context, content: String? = null, callBack: () -> Unit) : this(context) {
        mCallBack = callBack
        mContent = content
    }

    override fun onCreate() {
        super.onCreate()
        // With a null content the layout's own text stays in place.
        mContent?.let {
            val tvContent = findViewById<TextView>(R.id.tv_speed_failed_content)
            tvContent.text = it
        }
        val confirm = findViewById<TextView>(R.id.tv_confirm_failed)
        // The confirm button and the close icon both just dismiss, with no further action.
        confirm.setOnClickListener {
            dismiss()
        }
        val close = findViewById<ImageView>(R.id.iv_close_speed_failed)
        close.setOnClickListener {
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int = R.layout.layout_speed_failed
}
