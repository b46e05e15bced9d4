/*
 * Binds strings to the item_sound layout, but convert writes nothing, so each row shows the layout
 * unchanged.
 */
package com.syratro.android.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R

class SoundAdapter :BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_sound){

    override fun convert(helper: BaseViewHolder, item: String?) {


    }
}
