/*
 * Binds each VIP privilege to a row with a circular icon, a title and a description. Enabled
 * privileges use the item's icon and two separate text colors, while disabled ones use
 * disabled_icon and one shared color for both texts, with the same placeholder drawable either
 * way.
 */
package com.syratro.android.ui.adapter

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.entity.wallet.recharge.VipInfo
import com.syratro.android.utils.ImageLoaderUtil

class NobleAdapter : BaseQuickAdapter<VipInfo.PrivilegesBean, BaseViewHolder>(R.layout.item_noble_benefit){

    override fun convert(helper: BaseViewHolder, item: VipInfo.PrivilegesBean) {

        // Each branch sets the icon and both text colors, so a recycled row never keeps the colors
        // of the other state.
        if (item.isEnable){
            ImageLoaderUtil.loadCircleImgWithPlaceholder(mContext,helper.getView(R.id.iv_benefit_icon),item.icon, R.drawable.shape_default_header,)
            helper.setTextColor(R.id.tv_benefit_title, ContextCompat.getColor(mContext, R.color.color333333))
            helper.setTextColor(R.id.tv_benefit_des, ContextCompat.getColor(mContext,R.color.color999999))
        }else{
            ImageLoaderUtil.loadCircleImgWithPlaceholder(mContext,helper.getView(R.id.iv_benefit_icon),item.disabled_icon, R.drawable.shape_default_header,)
            helper.setTextColor(R.id.tv_benefit_title, ContextCompat.getColor(mContext,R.color.colorc1c1c1))
            helper.setTextColor(R.id.tv_benefit_des, ContextCompat.getColor(mContext,R.color.colorc1c1c1))
        }

        helper.setText(R.id.tv_benefit_title,item.text)
        helper.setText(R.id.tv_benefit_des,item.description)

    }
}
