/*
 * Shows two ranking lists as tabs over a pager. initView builds one RankListFragment per list,
 * keyed by the strings "rich" and "glamour". It hands them with their titles to a pager adapter
 * and then links the tab layout to that pager, so the tabs take their labels from the adapter.
 */
package com.syratro.android.ui.activity.rank

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseFragmentPagerAdapter
import com.syratro.android.ui.fragment.RankListFragment
import kotlinx.android.synthetic.main.activity_person_rank.*

/**
 * Rankings: the rich list and the charm (glamour) list, one tab each.
 */
class PersonRankActivity : BaseActivity() {

    companion object {
        fun actionRank(activity: Activity) {
            activity.startActivity(Intent(activity, PersonRankActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_person_rank

    override fun getPageName(): String = getString(R.string.rank_page)

    override fun initView() {
        iv_rank_back.setOnClickListener { finish() }
        val titles = listOf(getString(R.string.rank_rich), getString(R.string.rank_glamour))
        // Keep this order in step with titles above: tab 0 shows titles[0] over the "rich"
        // fragment, and tab 1 shows titles[1] over "glamour".
        val list = listOf<Fragment>(RankListFragment.getInstance("rich"), RankListFragment.getInstance("glamour"))
        viewpager_rank.adapter = BaseFragmentPagerAdapter(list, titles, supportFragmentManager)
        tab_layout_rank.setupWithViewPager(viewpager_rank)
    }
}
