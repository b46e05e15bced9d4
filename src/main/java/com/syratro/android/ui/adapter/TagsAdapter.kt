/*
 * Shows each TagsBean as a selectable text tag whose initial selected state comes from
 * item.isCheck.
 */
package com.syratro.android.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.entity.TagsBean

class TagsAdapter(itemClick:(TagsBean)->Boolean) : BaseQuickAdapter<TagsBean, BaseViewHolder>(R.layout.item_tags_list_recyle) {

    val click: (TagsBean) -> Boolean = itemClick

    var isMax = false

    override fun convert(helper: BaseViewHolder, item: TagsBean) {

        helper.getView<TextView>(R.id.tv_tag).isSelected = item.isCheck

        // The callback returns true to block the toggle; on false only the view's selected flag
        // flips, and item.isCheck is not changed here, so a rebind restores the item's value.
        helper.getView<TextView>(R.id.tv_tag).setOnClickListener {
            if (!click.invoke(item)) it.isSelected = !it.isSelected
        }

        helper.getView<TextView>(R.id.tv_tag).text = item.name

    }

    fun isMax(f: Boolean) {
        isMax = f
    }
}
