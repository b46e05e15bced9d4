/*
 * Shows a back button and two tabbed pages in a ViewPager: a record list built by
 * IncomeRecordFragment with the "income" argument, and a WithDrawFragment. initView wires the
 * fragments, their titles, the pager adapter and the TabLayout together. A listener gives the
 * selected tab a custom text view and strips it from the tab being left, so only one tab at a time
 * shows the styled label.
 */
package com.syratro.android.ui.activity.wallet.withdraw

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseFragmentPagerAdapter
import com.syratro.android.ui.fragment.IncomeRecordFragment
import com.syratro.android.ui.fragment.WithDrawFragment
import com.syratro.android.utils.getTabTextView
import kotlinx.android.synthetic.main.activity_mine_friends.*

/**
 * 描述:提现记录
 */
class WithdrawRecordActivity : BaseActivity(), View.OnClickListener {
    companion object {
        /**
         * Any Activity can open this screen with a plain explicit intent that carries no extras.
         */
        fun actionWithDrawRecord(activity: Activity) {
            val intent = Intent(activity, WithdrawRecordActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun initView() {
        // These views come from the activity_mine_friends layout through the synthetic import, so
        // getLayoutId must keep returning that same layout.
        iv_friends_back.setOnClickListener(this)
        val titles = mutableListOf("钻石明细", "提现记录")
        // Fragment order must match the titles list: index 0 pairs with the first title and index
        // 1 with the second.
        val list = ArrayList<Fragment>()
        list.add(IncomeRecordFragment.getInstance("income"))
        list.add(WithDrawFragment())
        viewpager_friends.adapter = BaseFragmentPagerAdapter(list, titles, supportFragmentManager)
        // setupWithViewPager creates the tabs and selects tab 0 before the listener below is
        // added, so onTabSelected never runs for that first tab.
        tab_layout_friends.setupWithViewPager(viewpager_friends)
        tab_layout_friends.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {tab?.customView=null}

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.apply {
                    customView = getTabTextView(this@WithdrawRecordActivity,tab.text.toString())
                }
            }
        })
        viewpager_friends.currentItem = 0//设置初始默认页
        // This line styles the first tab by hand, because the listener missed its selection.
        tab_layout_friends?.getTabAt(0)?.customView = getTabTextView(this,titles[0])       //设置自定义的布局

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_friends_back -> {
                finish()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_friends
    }

    override fun getPageName(): String {
        return "提现记录"
    }
}
