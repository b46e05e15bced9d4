package com.syratro.android.base

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Position n maps to fragmentList[n]. titleList is either empty or covers every position.
 */
class BaseFragmentPagerAdapter : FragmentPagerAdapter {
    private var fragmentList: List<Fragment> = arrayListOf()
    private var titleList: List<String> = arrayListOf()

    constructor(fm: FragmentManager) : super(fm)

    constructor(fragmentList:List<Fragment>,fm: FragmentManager) : this(fm){
        this.fragmentList = fragmentList
    }

    constructor(fragmentList:List<Fragment>,titleList:List<String>, fm: FragmentManager) : this(fm ){
        this.fragmentList = fragmentList
        this.titleList = titleList
    }

    override fun getItem(position: Int): Fragment = fragmentList[position]

    override fun getCount(): Int = fragmentList.size

    /**
     * Keeps the caller's list itself rather than a copy.
     */
    fun setNewData(fragmentList:List<Fragment>){
        this.fragmentList = fragmentList
        notifyDataSetChanged()
    }

    /**
     * An empty titleList means no titles. Otherwise a shorter titleList throws here.
     */
    override fun getPageTitle(position: Int): CharSequence?  = if (titleList.isEmpty()) null else titleList[position]

    // 不销毁页面，保留已创建的 Fragment
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    }

    /**
     * POSITION_NONE treats every page as changed, so notifyDataSetChanged after setNewData
     * rebuilds the pages.
     */
    override fun getItemPosition(obj: Any): Int =  POSITION_NONE
}
