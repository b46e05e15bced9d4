/*
 * Hosts two tabs in a ViewPager, SpeedChatFragment and GrabChatFragment, each titled from the
 * titles list by index. A selected tab gets a white custom text view from getTabTextView, and a
 * tab that loses selection drops it, so only the current tab carries one.
 */
package com.syratro.android.ui.fragment.grabchat

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.BarUtils
import com.google.android.material.tabs.TabLayout
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BaseFragmentPagerAdapter
import com.syratro.android.utils.getTabTextView

import kotlinx.android.synthetic.main.fragment_speed_grab.*

class SpeedGrabFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_speed_grab
    }

    override fun init() {
        initView()
    }

    private fun initView() {
        fl_speed_grab_container.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)

        // This order must match fragmentList, because the pager adapter pairs titles with
        // fragments by index.
        val titles = mutableListOf("速配","抢聊")
        val fragmentList = arrayListOf<Fragment>().apply {
            this.add(SpeedChatFragment())
            this.add(GrabChatFragment())
        }

        viewpager_grab_chat.adapter = BaseFragmentPagerAdapter(fragmentList, titles, childFragmentManager)
        tab_layout_grab_chat.setupWithViewPager(viewpager_grab_chat)

        // Tab 0 is already selected before the listener is attached, so its custom view has to be
        // set by hand.
        tab_layout_grab_chat?.getTabAt(0)?.customView = getTabTextView(mActivity, titles[0], R.color.color_white)
        tab_layout_grab_chat.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clearing the custom view makes the tab fall back to its plain title text.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView = getTabTextView(mActivity, tab?.text.toString(), R.color.color_white)
            }

        })
    }
}
