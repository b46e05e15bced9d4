/*
 * Wraps a thread-safe list of integer ids stamped with a time in seconds, handing out random ids
 * one at a time until the list is empty or thirty minutes have passed. A result of 0 means nothing
 * is available.
 */
package com.syratro.android.entity.livechat

import java.util.concurrent.CopyOnWriteArrayList

data class BroadcasterIdList(val ids: CopyOnWriteArrayList<Int>,
                             val time: Int) {

    // The list expires 30 minutes after time (in seconds)
    val expired: Boolean
        get() {
            val now = System.currentTimeMillis()
            // The time is in seconds, so it is scaled to milliseconds; with time 1000 the list
            // counts as expired from now 2,800,000 ms.
            return now - time * 1000L >= 30 * 60 * 1000
        }

    val size: Int
        get() {
            return ids.size
        }

    fun takeRandom(): Int {
        return if (ids.size > 0) {
            if (expired) 0
            else {
                val id = ids.random()
                // The drawn id is removed so later calls pick from the rest.
                ids.remove(id)
                id
            }
        } else 0
    }

    fun clear() {
        if (ids.size > 0) {
            ids.clear()
        }
    }

    operator fun contains(id: Int): Boolean {
        return if (ids.size > 0) ids.contains(id) else false
    }

    fun remove(id: Int) {
        if (ids.size > 0) ids.remove(id)
    }
}
