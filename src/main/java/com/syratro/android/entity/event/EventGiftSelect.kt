/*
 * Carries a GiftInfo together with an integer index; both fields are reassignable.
 */
package com.syratro.android.entity.event

import com.syratro.android.entity.chat.GiftInfo

data class EventGiftSelect(
  var index :Int,var giftInfo :GiftInfo
)
