/*
 * Four statuses numbered 1 to 4, each built from a string resource and a tag.
 */
package com.syratro.android.entity.chat

import com.syratro.android.R
import com.syratro.android.utils.getKtString

/**
 * Only value is a property; text and tag lack val, so they are not kept.
 */
enum class StatusEnum(val value: Int, text: String, tag: String) {
    /**
     * getKtString runs once per constant, when the enum class is first loaded.
     */
    Inviting(1, getKtString(R.string.waiting_for_confirmation), "Inviting"),
    Joined(2, getKtString(R.string.joined), "Joined"),
    Deleted(3, getKtString(R.string.deleted), "Deleted"),
    Rejected(4, getKtString(R.string.rejected), "Rejected"),
}
