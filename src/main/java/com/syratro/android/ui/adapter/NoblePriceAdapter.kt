/*
 * Binds price options to rows showing the day count and the amount, with a sale tag on fixed
 * positions and a selected state driven by one stored index; setSelectIndex stores the index,
 * rebinds every row and hands back the chosen option.
 */
package com.syratro.android.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.entity.wallet.recharge.VipInfo

class NoblePriceAdapter :BaseQuickAdapter<VipInfo.PlanBean.MoneyBean,BaseViewHolder>(R.layout.item_noble_price){

    /**
     * -1 matches no row, so nothing is selected until setSelectIndex is called.
     */
    private var selectIndex : Int = -1

    override fun convert(helper: BaseViewHolder, item: VipInfo.PlanBean.MoneyBean) {

        helper.itemView.isSelected = selectIndex == helper.adapterPosition

        helper.setText(R.id.tv_price_day,"${item.days}天")
        helper.setText(R.id.tv_price_amount,"¥${item.money}")

        // The tag depends on position, not on the item: positions 1 and 2 show it with their own
        // text and background, and the else branch hides it and clears both so recycled rows lose
        // it.
        when(helper.adapterPosition){
            1 -> {
                helper.setGone(R.id.tv_price_sale_tag,true)
                helper.setText(R.id.tv_price_sale_tag,"优惠")
                helper.setBackgroundRes(R.id.tv_price_sale_tag,R.drawable.shape_price_sale_tag)
            }

            2 -> {
                helper.setGone(R.id.tv_price_sale_tag,true)
                helper.setText(R.id.tv_price_sale_tag,"超值")
                helper.setBackgroundRes(R.id.tv_price_sale_tag,R.drawable.shape_price_spuer_sale_tag)
            }
            else -> {
                helper.setGone(R.id.tv_price_sale_tag,false)
                helper.setText(R.id.tv_price_sale_tag,"")
                helper.setBackgroundRes(R.id.tv_price_sale_tag,0)
            }
        }

    }

    fun setSelectIndex(index : Int):VipInfo.PlanBean.MoneyBean{
        selectIndex = index
        notifyDataSetChanged()

        // An index outside data throws here, after selectIndex is stored; e.g. setSelectIndex(2)
        // marks the third row and returns data[2].
        return data[index]
    }
}
