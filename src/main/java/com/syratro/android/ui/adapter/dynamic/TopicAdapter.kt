/*
 * Backs a list of strings with the item_topic row, and its binding step leaves each row's views as
 * inflated.
 */
package com.syratro.android.ui.adapter.dynamic

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R

class TopicAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_topic) {
    override fun convert(helper: BaseViewHolder, item: String) {
    }
}
