/*
 * Binds each RatingRecordInfo to a row showing the rater's avatar, nickname, age and a strip of
 * tag labels. Missing user fields fall back to an empty string or gender 0, so rows with a null
 * user still bind.
 */
package com.syratro.android.ui.adapter

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.entity.user.RatingRecordInfo
import com.syratro.android.model.user.UserConfig
import com.syratro.android.model.user.UserDao
import com.syratro.android.utils.ImageLoaderUtil

/**
 * @ClassName : CommentAdapter.kt
 * @Description : 接收评价
 */
class CommentAdapter : BaseQuickAdapter<RatingRecordInfo, BaseViewHolder>(R.layout.item_receive_comment) {
    override fun convert(helper: BaseViewHolder, item: RatingRecordInfo) {
        // The placeholder image is chosen from the gender value, so a missing gender is tested as
        // 0.
        ImageLoaderUtil.loadCircleImgWithPlaceholder(
            mContext,
            helper.getView(R.id.iv_user_avatar),
            item?.user?.avatar ?: "",
            if (UserDao.isGirlByGender(item?.user?.gender?.value ?: 0)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
        )
        //设置昵称
        helper.setText(R.id.tv_user_nick_name, item?.user?.nick_name ?: "")
        //设置年龄
        UserConfig.setGenderStyle(
            helper.getView(R.id.tv_user_age),
            item?.user?.gender?.value ?: 0
        )
        helper.setText(R.id.tv_user_age, item?.user?.age.toString())

        // Rows are recycled, so the old labels are cleared first; without this, tags from earlier
        // items would pile up in the row.
        val mLabelLayout = helper.getView<LinearLayout>(R.id.ll_comment_label).apply {
            removeAllViews()
        }
        item.tags.forEach {
            // The label is inflated with no parent, so it gets no layout params from its XML; the
            // params below are set by hand.
            val labelText =
                LayoutInflater.from(mContext).inflate(R.layout.layout_label, null) as TextView
            labelText.text = it
            val lp = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Every label gets a 16dp start margin, including the first one.
            lp.marginStart = SizeUtils.dp2px(16f)
            labelText.layoutParams = lp
            mLabelLayout.addView(labelText)
        }
    }
}
