/*
 * Gives picker text built from a number and a description.
 */
package com.syratro.android.entity

import com.contrarywind.interfaces.IPickerViewData

data class ChargeData(var value: Int, var des: String) : IPickerViewData {
    override fun getPickerViewText(): String {
      // Value 0 shows des alone, while value 30 with des "s" shows "30s".
      return   if (value == 0) {
            des
        } else {
            "$value$des"
        }
    }

}
