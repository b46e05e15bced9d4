/*
 * Asks the user to confirm a paid video call with an anchor. It shows the avatar, nickname,
 * gender-styled age and per-minute coin price from AnchorInfo. Both buttons go through onClick,
 * which reports the choice to the callback before dismissing. The callback is invoked only from
 * these two buttons.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.model.user.UserConfig
import com.syratro.android.model.user.UserDao
import com.syratro.android.utils.ImageLoaderUtil

class LiveChatCallPopup(context: Context, private val user: AnchorInfo,
                        private val callback: (isOk: Boolean) -> Unit)
    : CenterPopupView(context), View.OnClickListener {

    override fun onCreate() {
        super.onCreate()
        ImageLoaderUtil.loadCircleImgWithPlaceholder(context, findViewById<ImageView>(R.id.iv_avatar),
                user.avatar, UserDao.genderDefaultAvatar(user.gender.value))
        findViewById<TextView>(R.id.tv_nickName).text = user.nick_name
        findViewById<TextView>(R.id.tv_age).text = user.age.toString()
        UserConfig.setGenderStyle(findViewById<TextView>(R.id.tv_age), user.gender.value)
        // Inserts settings.video_price into the price text exactly as stored.
        findViewById<TextView>(R.id.tv_amount).text = "接通后您将消耗“${user.settings.video_price}金币/分钟”"
        findViewById<TextView>(R.id.tv_confirm_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_confirm_ok).setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        // A null view or any other id does nothing.
        when (v?.id) {
            R.id.tv_confirm_cancel -> {
                callback.invoke(false)
                dismiss()
            }
            R.id.tv_confirm_ok -> {
                callback.invoke(true)
                dismiss()
            }
        }
    }
    override fun getImplLayoutId(): Int {
        return R.layout.popup_live_chat_confirm
    }

    companion object {
        /**
         * Creates a fresh instance on each call, so toggle always shows it.
         */
        fun show(context: Context, user: AnchorInfo, callback: (isOk: Boolean) -> Unit) {
            XPopup.Builder(context)
                    .asCustom(LiveChatCallPopup(context, user, callback))
                    .toggle()
        }
    }
}
