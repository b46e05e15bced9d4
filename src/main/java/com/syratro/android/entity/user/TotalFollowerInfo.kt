/*
 * Wraps one mutable integer count held in total_followers.
 */
package com.syratro.android.entity.user

data class TotalFollowerInfo(var total_followers: Int)
