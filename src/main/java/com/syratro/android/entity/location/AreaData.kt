/*
 * Holds a list of AreaDataItem entries. Every override only hands off to ArrayList, so it behaves
 * like a plain ArrayList.
 */
package com.syratro.android.entity.location

class AreaData : ArrayList<AreaDataItem>() {
    override fun contains(element: AreaDataItem): Boolean {
        return super.contains(element)
    }

    override val size: Int
        get() = super.size

    override fun indexOf(element: AreaDataItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: AreaDataItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: AreaDataItem): Boolean {
        return super.remove(element)
    }

    /**
     * An index outside 0 until size throws IndexOutOfBoundsException, as in ArrayList.
     */
    override fun removeAt(index: Int): AreaDataItem {
        return super.removeAt(index)
    }
}
