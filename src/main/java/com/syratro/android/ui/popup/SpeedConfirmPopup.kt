/*
 * Asks the user to confirm or back out of an ongoing match with a configurable message, then
 * reports the choice as a Boolean and closes. The secondary constructor supplies the message and
 * callback. The showPopup extension displays the popup with back press and outside taps disabled,
 * so the buttons are what close it.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R

class SpeedConfirmPopup(context: Context) : CenterPopupView(context),
    View.OnClickListener {

    private var mContent = "当前正在速配,确定取消速配?"
    private lateinit var mCallBack: (Boolean) -> Unit

    /**
     * The message default equals mContent's initial value, so omitting content shows the same
     * text.
     */
    constructor(context: Context, content: String = "当前正在速配,确定取消速配?", callBack: (Boolean) -> Unit) : this(context) {
        mCallBack = callBack
        mContent = content
    }

    override fun onCreate() {
        super.onCreate()
        val textContent = findViewById<TextView>(R.id.tv_confirm_title)
        textContent.text = mContent
        val textDelete = findViewById<TextView>(R.id.tv_confirm_delete)
        textDelete.setOnClickListener(this)
        val textCancel = findViewById<TextView>(R.id.tv_confirm_cancel)
        textCancel.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        // The delete button gives true and the cancel button false; any other clicked view invokes
        // nothing, but dismiss still runs for every click.
        if (v?.id == R.id.tv_confirm_delete) {
            mCallBack.invoke(true)
        } else if (v?.id == R.id.tv_confirm_cancel) {
            mCallBack.invoke(false)
        }
        dismiss()
    }

    override fun getImplLayoutId(): Int  = R.layout.layout_speed_confirm_popup
}


fun SpeedConfirmPopup.showPopup(context: Context){
    // Back press and outside taps are turned off so the user must answer through a button.
    XPopup.Builder(context)
        .dismissOnBackPressed(false)
        .dismissOnTouchOutside(false)
        .asCustom(this)
        .toggle()
}
