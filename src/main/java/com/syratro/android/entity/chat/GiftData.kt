/*
 * Mutable record holding a gift's integer id plus name, icon and ani strings.
 */
package com.syratro.android.entity.chat

data class GiftData(var id: Int, var name: String, var icon: String, var ani: String) {

}
