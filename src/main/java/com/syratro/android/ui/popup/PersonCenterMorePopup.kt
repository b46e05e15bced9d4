/*
 * Shows a menu attached to another view with three text actions. Each click passes a fixed tag to
 * the caller's callback and then dismisses the popup: 0 for tv_share, 1 for tv_add_black and 2 for
 * tv_report.
 */
package com.syratro.android.ui.popup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.TextView

import com.lxj.xpopup.core.AttachPopupView
import com.syratro.android.R

@SuppressLint("ViewConstructor")
class PersonCenterMorePopup(context: Context) : AttachPopupView(context) {

    /**
     * Starts as a no-op so that a popup built with only a context can still be clicked without
     * failing.
     */
    private var mCallBack: (tag: Int) -> Unit = {}

    constructor(context: Context, callBack: ((tag: Int) -> Unit)) : this(context) {
        this.mCallBack = callBack
    }

    /**
     * Replaces the popup's default background with a transparent one, so only the inflated layout
     * is visible.
     */
    override fun getBackground(): Drawable = ColorDrawable(Color.TRANSPARENT)

    override fun getImplLayoutId(): Int = R.layout.layout_person_more_popup

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_share).setOnClickListener {
            mCallBack(0)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_add_black).setOnClickListener {
            mCallBack(1)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_report).setOnClickListener {
            mCallBack(2)
            dismiss()
        }
    }

}
