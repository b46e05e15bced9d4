/*
 * Pager adapter over a list of fragments, with optional page titles. getItemPosition always
 * returns POSITION_NONE, so after setNewData the notifyDataSetChanged call makes the pager rebuild
 * every page. destroyItem leaves fragments that are still in the list inside the FragmentManager
 * and removes only those that were dropped.
 */
package com.syratro.android.base

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class BaseFragmentPagerAdapter : FragmentPagerAdapter {
    private var fragmentList: List<Fragment> = arrayListOf()
    private var titleList: List<String> = arrayListOf()
    /**
     * Kept so destroyItem can remove dropped fragments itself.
     */
    private val fm: FragmentManager

    constructor(fm: FragmentManager) : super(fm) {
        this.fm = fm
    }

    constructor(fragmentList:List<Fragment>,fm: FragmentManager) : this(fm){
        this.fragmentList = fragmentList
    }

    constructor(fragmentList:List<Fragment>,titleList:List<String>, fm: FragmentManager) : this(fm ){
        this.fragmentList = fragmentList
        this.titleList = titleList
    }

    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size

    fun setNewData(fragmentList:List<Fragment>){
        this.fragmentList = fragmentList
        notifyDataSetChanged()
    }

    /**
     * A non-empty titleList must be at least as long as fragmentList, or indexing throws.
     */
    override fun getPageTitle(position: Int): CharSequence?  = if (titleList.isEmpty()) null else titleList[position]

    // 不销毁仍在列表中的页面，保留已创建的 Fragment；已不在列表中的 Fragment 被移除
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is Fragment && !fragmentList.contains(obj)) {
            // Runs synchronously and does not throw if the state has already been saved.
            fm.beginTransaction().remove(obj).commitNowAllowingStateLoss()
        }
    }

    /**
     * Marks every existing page as changed on each data change.
     */
    override fun getItemPosition(obj: Any): Int =  POSITION_NONE
}
