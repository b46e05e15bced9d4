/*
 * Centered prompt about the floating-window permission with two buttons. Cancel calls the callback
 * with false and open calls it with true, and each then dismisses, leaving the caller to act on
 * the answer.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R

/**
 * @description: 悬浮窗权限弹窗
 */
class FloatPermissionPopup (context: Context):CenterPopupView(context){
    private var mCallBack : (open:Boolean) -> Unit = {}

    constructor(context: Context, callBack:(open:Boolean)->Unit):this(context){
        this.mCallBack=callBack
    }

    override fun getImplLayoutId(): Int = R.layout.layout_float_permission

    override fun onCreate() {
        super.onCreate()
        // The safe call skips wiring if the id is not found in the inflated layout.
        findViewById<TextView>(R.id.tv_cancel_permissions)?.let {
            it.setOnClickListener {
                mCallBack(false)
                dismiss()
            }
        }
        findViewById<TextView>(R.id.tv_open_permissions)?.let {
            it.setOnClickListener {
                mCallBack(true)
                dismiss()
            }
        }
    }
}
