/*
 * Binds place search results to rows and marks one row as selected. The chosen index is kept in
 * the adapter, and every row is rebound when it changes, so the old tick clears and the new one
 * appears.
 */
package com.syratro.android.ui.adapter.location

import android.view.View
import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R

/** Places to pick from: title and address; the selected row shows a tick. */
class LocationAdapter : BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.item_location) {
    /**
     * -1 means nothing is selected, since no adapter position equals it.
     */
    private var mSelectPosition = -1

    fun selectPosition(position: Int) {
        mSelectPosition = position
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder, item: PoiItem) {
        helper.setText(R.id.tv_location_title, item.title)
        helper.setText(R.id.tv_location_address, item.snippet)
        // setGone takes a visible flag, so the address line is hidden only when the snippet is
        // null or empty.
        helper.setGone(R.id.tv_location_address, !item.snippet.isNullOrEmpty())
        helper.getView<View>(R.id.tv_location_selected).visibility =
            if (helper.adapterPosition == mSelectPosition) View.VISIBLE else View.INVISIBLE
    }
}
