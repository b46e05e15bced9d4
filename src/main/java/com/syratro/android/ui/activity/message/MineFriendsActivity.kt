/*
 * Two-tab friends screen that pages between a follow list and a fans list. initView builds the
 * titles and fragments in matching order, hands both to BaseFragmentPagerAdapter, links the
 * TabLayout to the ViewPager, then opens the page given by the "index" extra. The selected tab
 * shows a custom text view from getTabTextView, which is removed again when the tab loses
 * selection. Leaving the screen, by the back icon or system back, posts EventRefreshFans before
 * closing.
 */
package com.syratro.android.ui.activity.message

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseFragmentPagerAdapter
import com.syratro.android.entity.event.EventRefreshFans
import com.syratro.android.ui.fragment.message.FansFragment
import com.syratro.android.ui.fragment.message.FollowFragment
import com.syratro.android.utils.getTabTextView
import kotlinx.android.synthetic.main.activity_mine_friends.*
import org.greenrobot.eventbus.EventBus

/**
 * 我的好友【关注】【粉丝】
 */
class MineFriendsActivity : BaseActivity(), View.OnClickListener {

    /**
     * 0：关注，1：粉丝
     */
    private var index = 0

    companion object {
        /**
         * Adds no "index" extra, so the screen always opens on the follow tab.
         */
        fun actionMineFriend(activity: Activity) {
            val intent = Intent(activity, MineFriendsActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun getPageName(): String = getString(R.string.my_friends_page)

    override fun getLayoutId(): Int = R.layout.activity_mine_friends

    override fun initView() {
        // A missing extra falls back to 0; the value is used as both page and tab position, so
        // only 0 or 1 match a tab.
        index = intent.getIntExtra("index", 0)
        iv_friends_back.setOnClickListener(this)
        // Titles and fragments go to the adapter as two lists, so position 0 pairs the follow
        // title with FollowFragment and position 1 the fans title with FansFragment.
        val mTabTitles = ArrayList<String>().apply {
            add(getString(R.string.txt_attention))
            add(getString(R.string.txt_fans))
        }
        val mFragments = ArrayList<Fragment>().apply {
            add(FollowFragment())
            add(FansFragment())
        }
        viewpager_friends.adapter = BaseFragmentPagerAdapter(mFragments, mTabTitles, supportFragmentManager)
        tab_layout_friends.setupWithViewPager(viewpager_friends)
        tab_layout_friends.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Dropping the custom view returns the tab to its plain title text.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView = getTabTextView(this@MineFriendsActivity, tab?.text.toString(), R.color.color333333, true, 22f)
            }

        })
        viewpager_friends.currentItem = index
        // For index 1, moving the pager selects tab 1 and fires onTabSelected; tab 0 is already
        // selected after setupWithViewPager, so no event fires and the custom view is set here by
        // hand.
        if (index == 0) {
            val tab = tab_layout_friends.getTabAt(index)
            tab?.customView = getTabTextView(this, mTabTitles[index], R.color.color333333, true, 22f)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_friends_back -> {  //返回
                onBackPressed()
            }
        }
    }


    /**
     * The event is posted before super closes the activity, so every exit path sends it.
     */
    override fun onBackPressed() {
        EventBus.getDefault().post(EventRefreshFans(true))
        super.onBackPressed()
    }
}
