/*
 * Shows a centered two-button confirmation dialog whose callback gets true for confirm and false
 * for cancel, and the dialog closes after either button. The title, message and cancel visibility
 * come from the secondary constructor, and onCreate applies them. Where a string is null or empty,
 * the layout's own text stays. The dialog's width is capped at three quarters of the app screen
 * width.
 */
package com.syratro.android.ui.popup.base

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R

class BaseDeleteConfirmPopup(context: Context) : CenterPopupView(context) {

    private var mCallBack: (Boolean) -> Unit = {}
    private var mContent: String? = null
    private var mTitle: String? = null
    /**
     * When false, the cancel button is GONE, so confirm is the only button the dialog shows.
     */
    private var mShowCancel: Boolean = true

    /**
     * Assigned only in onCreate; reading either button before then throws.
     */
    private lateinit var mConfirmButton: TextView
    private lateinit var mCancelButton: TextView

    override fun getImplLayoutId(): Int {
        return R.layout.layout_confirm_popup
    }

    override fun onCreate() {
        super.onCreate()
        // TextUtils.isEmpty treats null and "" alike, so either keeps the layout's default text.
        if (!TextUtils.isEmpty(mContent)) {
            findViewById<TextView>(R.id.tv_confirm_content).text = mContent
        }
        if (!TextUtils.isEmpty(mTitle)) {
            findViewById<TextView>(R.id.tv_confirm_title).text = mTitle
        }
        mCancelButton = findViewById(R.id.tv_confirm_cancel)
        mCancelButton.setOnClickListener {
            mCallBack.invoke(false)
            dismiss()
        }
        // This hides only the button. Its click listener stays attached.
        mCancelButton.visibility = if (mShowCancel) View.VISIBLE else View.GONE
        mConfirmButton = findViewById(R.id.tv_confirm_delete)
        mConfirmButton.setOnClickListener {
            mCallBack.invoke(true)
            dismiss()
        }
    }

    constructor(
        context: Context, content: String? = null,
        title: String? = null, showCancel : Boolean = true,
        callBack: (Boolean) -> Unit
    ) : this(context) {
        mCallBack = callBack
        mContent = content
        mTitle = title
        mShowCancel = showCancel
    }

    override fun getMaxWidth(): Int {
        // Multiplies before dividing in integer math, so a 1080px screen gives 1080*3/4 = 810px.
        return ScreenUtils.getAppScreenWidth() * 3 / 4
    }
}
