/*
 * Pairs a displayed title with a value; the picker view shows only the title.
 */
package com.syratro.android.entity

import com.contrarywind.interfaces.IPickerViewData
import java.io.Serializable

data class PickerData(
    var title: String,
    var value: String
) : IPickerViewData, Serializable {
    override fun getPickerViewText(): String {
        return title
    }
}
