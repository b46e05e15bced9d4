/*
 * A named area with child entries, shown in a picker by its name.
 */
package com.syratro.android.entity.location

import com.contrarywind.interfaces.IPickerViewData

data class AreaDataItem(
    val children: List<Children>,
    val id: String,
    val name: String
) : IPickerViewData {

    override fun getPickerViewText(): String {
        return name
    }

}
