/*
 * A leaf area entry with an id and name; pickers show only its name.
 */
package com.syratro.android.entity.location

import com.contrarywind.interfaces.IPickerViewData

data class Children(
    val id: String,
    val name: String
) : IPickerViewData {

    override fun getPickerViewText(): String {
        return name
    }

}
