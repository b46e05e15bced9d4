package com.syratro.android.ui.adapter.message

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.model.user.UserConfig
import com.syratro.android.utils.ImageLoaderUtil

/**
 * A row of a user list with a follow button: avatar, nick name, age (gender styled) and the follow
 * state; the row (cl_friends_container) and the button (tv_followed_state) are child-click targets.
 */
open class FriendAdapter : BaseQuickAdapter<AnchorInfo, BaseViewHolder>(R.layout.item_friends) {

    override fun convert(helper: BaseViewHolder, item: AnchorInfo) {
        ImageLoaderUtil.loadImgWithPlaceholderWithError(mContext, helper.getView(R.id.iv_friends_avatar) as ImageView,
            item.avatar, item.gender.value, item.id)
        helper.setText(R.id.tv_friends_name, item.nick_name)
        helper.setText(R.id.tv_friends_age, item.age.toString())
        UserConfig.setGenderStyle(helper.getView(R.id.tv_friends_age) as TextView, item.gender.value)
        helper.setText(R.id.tv_followed_state, if (item.isIs_followed) R.string.txt_attention else R.string.txt_follow)
        helper.addOnClickListener(R.id.cl_friends_container)
        helper.addOnClickListener(R.id.tv_followed_state)
    }
}
