/*
 * Centered prompt asking the user to enable notifications for the call channel. show() opens it
 * only when that channel lacks permission and at least two hours have passed since it was last
 * shown, and it records the show time. Cancel dismisses the prompt; confirm opens the system
 * notification settings and then dismisses.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.manager.NotificationManager
import com.syratro.android.model.user.UserDao

/**
 * 通知栏引导设置弹窗
 */
class NotificationSettingRemindPopup(context: Context) : CenterPopupView(context),
    View.OnClickListener {


    companion object {
        private val allowShow: Boolean
            get() = when {
                NotificationManager.CHANNEL_CALL.isGrantPermission() -> false
                // 2 * 60 * 60 * 1000 = 7,200,000 ms, which is two hours compared against the
                // stored millisecond timestamp.
                System.currentTimeMillis() - UserDao.lastShowNotificationSettingRemind < 2 * 60 * 60 * 1000 -> false
                else -> true
            }

        fun show(context: Context) {
            if (allowShow) {
                XPopup.Builder(context)
                    .asCustom(NotificationSettingRemindPopup(context))
                    .toggle()
                // Written only when the popup is actually shown, so blocked calls do not restart
                // the two-hour wait.
                UserDao.lastShowNotificationSettingRemind = System.currentTimeMillis()
            }
        }
    }


    private lateinit var mBtnCancel: TextView
    private lateinit var mBtnConfirm: TextView

    override fun getImplLayoutId(): Int {
        return R.layout.popup_notification_enable
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_cancel) {
            dismiss()
        } else if (v?.id == R.id.tv_confirm) {
            NotificationManager.CHANNEL_CALL.gotoNotificationSetting()
            dismiss()
        }
    }

    /**
     * Views exist only after inflation here; both buttons share onClick, which tells them apart by
     * id.
     */
    override fun onCreate() {
        super.onCreate()
        mBtnCancel = findViewById(R.id.tv_cancel)
        mBtnConfirm = findViewById(R.id.tv_confirm)
        mBtnCancel.setOnClickListener(this)
        mBtnConfirm.setOnClickListener(this)
    }
}
