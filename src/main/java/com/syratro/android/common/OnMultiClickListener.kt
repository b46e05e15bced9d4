/*
 * Click listener that ignores clicks arriving less than 1000 ms after the last accepted one and
 * passes accepted clicks to onMultiClick.
 */
package com.syratro.android.common

import android.view.View

/**
 * @property lastClickTime Long
 */
abstract class OnMultiClickListener : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        val currentTimeMillis = System.currentTimeMillis()
        // Example: clicks at 0 ms and 1000 ms are accepted, and one at 1600 ms is dropped. Dropped
        // clicks do not reset the timer.
        if (currentTimeMillis - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTimeMillis
            onMultiClick(v)
        }
    }

    abstract fun onMultiClick(v: View?)

    companion object {
        private const val MIN_CLICK_DELAY_TIME = 1000
    }
}
