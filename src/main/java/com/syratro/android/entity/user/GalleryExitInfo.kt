/*
 * Single mutable boolean flag, exists, wrapped as a data object.
 */
package com.syratro.android.entity.user

data class GalleryExitInfo(var exists: Boolean)
