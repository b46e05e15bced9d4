/*
 * Runs MainActivity's profile-completion check when the popup reports choice 0.
 */
package com.syratro.android.ui.activity

internal class HelloPopupCallback(private val activity: MainActivity) : Function1<Int, Unit> {
    override fun invoke(which: Int) {
        if (which == 0) activity.profileCompletedBean()
    }
}
