/*
 * Shows a centered dialog whose title, content and button text come from a Body. It reports how
 * the dialog closed through an Int callback: 1 when confirm is tapped, and 0 when it is dismissed
 * any other way. The isConfirm flag, set before dismiss, stops onDismiss from sending a second
 * result.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import kotlinx.android.synthetic.main.layout_popu_tips.view.*

class TipsPopup(
    context: Context,
    private var mBody: Body,
    private var mCallBack: (Int) -> Unit = {}
) : CenterPopupView(context),
    View.OnClickListener {

    // Stays true once it is set, so later dismissals of the same instance send no 0.
    var isConfirm = false

    override fun onCreate() {
        super.onCreate()

        tv_title.setText(mBody.title)
        tv_content.setText(mBody.content)
        tv_confirm.setText(mBody.btntext)

        tv_confirm.setOnClickListener(this)

        loadRecommendData()
    }


    override fun onDismiss() {
        super.onDismiss()
        if (!isConfirm) {
            mCallBack.invoke(0)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_confirm -> {
                // Set before dismiss() so that the later onDismiss sees it and skips the 0 result.
                isConfirm = true
                mCallBack.invoke(1)
                dismiss()
            }
        }
    }

    private fun loadRecommendData() {

    }

    fun setContent(title: String, content: String, btntext: String): TipsPopup {
        return this
    }

    // Its texts are copied into the views only in onCreate.
    data class Body(var title: String, var content: String, var btntext: String)


    override fun getImplLayoutId(): Int {
        return R.layout.layout_popu_tips
    }
}
