/*
 * Shows a centered prompt limited to four fifths of the screen width. Its one button opens the
 * profile editing screen and then dismisses the prompt.
 */
package com.syratro.android.ui.popup

import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView

import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.ui.activity.mine.ModifyUserActivity

@SuppressLint("ViewConstructor")
class ProfileCompletePopup(context: Context) : CenterPopupView(context) {

    /**
     * The width is multiplied before the integer division. For example, a 1080-pixel screen gives
     * 1080 * 4 / 5 = 864.
     */
    override fun getMaxWidth(): Int = ScreenUtils.getScreenWidth() * 4 / 5

    override fun getImplLayoutId(): Int = R.layout.layout_profile_complete

    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.tv_complete_now).setOnClickListener {
            ModifyUserActivity.actionModifyUser(context)
            dismiss()
        }

    }

}
