/*
 * Centered dialog for entering a remark name. The save button passes the trimmed text to the
 * caller's callback and then closes, while the close icon dismisses without calling it.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.utils.showCenterToast

class EditRemarkPopup (context: Context):CenterPopupView(context){

    private var mCallBack :(remarkName:String)->Unit = {}

    constructor(context: Context, callBack:(remarkName:String)->Unit):this(context){
        mCallBack = callBack

    }
    override fun getImplLayoutId(): Int =R.layout.layout_edit_remark

    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener {
            dismiss()
        }
        val remarkName : EditText = findViewById(R.id.ed_remark_name)
        findViewById<TextView>(R.id.tv_save_update).setOnClickListener {
            // Trimming comes first, so input of only spaces becomes empty and is rejected with a
            // toast while the dialog stays open; "  abc " is passed on as "abc".
            val name = remarkName.text.trim().toString()
            if (TextUtils.isEmpty(name)){
                showCenterToast("备注名不能为空")
                return@setOnClickListener
            }
            mCallBack.invoke(name)
            dismiss()
        }
    }
}
