/*
 * Immutable holder of a link's title, description, image and URL strings.
 */
package com.syratro.android.entity

data class ShareLinkInfo(
    val description: String,
    val image: String,
    val title: String,
    val url: String
)
