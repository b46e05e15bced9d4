/*
 * Groups three Data values for follower, following and visitor in one object.
 */
package com.syratro.android.entity

data class SocialSummaryBean(
    var follower: Data,
    var following: Data,
    var visitor: Data
)
