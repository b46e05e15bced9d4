/*
 * Holds one mutable Boolean that says whether the profile is completed.
 */
package com.syratro.android.entity

data class ProfileCompletedBean(
    var completed: Boolean
)
