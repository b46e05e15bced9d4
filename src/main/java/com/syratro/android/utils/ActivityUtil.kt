/*
 * Keeps one process-wide list of activities through the lazily created INSTANCE. add ignores
 * duplicates, and finishAll calls finish on each entry.
 */
package com.syratro.android.utils

import android.app.Activity
import kotlin.LazyThreadSafetyMode

class ActivityUtil {
    private var mActivityList = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity)
        }
    }

    fun removeActivity(activity: Activity) {
        if (mActivityList.contains(activity)) {
            mActivityList.remove(activity)
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter the stored list.
     */
    fun getActivityList(): MutableList<Activity> {
        return mActivityList
    }

    /**
     * Does not clear the list; entries leave only through removeActivity.
     */
    fun finishAll() {
        mActivityList.forEach {
            it.finish()
        }
    }

    companion object {
        val INSTANCE by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ActivityUtil()
        }
    }


}
