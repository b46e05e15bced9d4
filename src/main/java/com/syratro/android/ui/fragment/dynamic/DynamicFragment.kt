/*
 * Hosts the dynamic feed screen: three FindDynamicFragment pages in a ViewPager tied to a
 * TabLayout, plus a publish button. initView builds the pages and the titles in matching order and
 * opens on the middle tab. It also swaps a larger custom text view onto whichever tab is selected.
 * The publish button checks the VIP rule and then the storage and camera permissions before
 * opening PublishDynamicActivity. When the fragment is hidden, video players tagged "list" are
 * released.
 */
package com.syratro.android.ui.fragment.dynamic

import android.Manifest
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.blankj.utilcode.util.BarUtils
import com.dueeeke.videoplayer.player.VideoViewManager
import com.google.android.material.tabs.TabLayout
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BaseFragmentPagerAdapter
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.dynamic.PublishDynamicActivity
import com.syratro.android.ui.view.AddBorderFab
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.getTabTextView
import com.syratro.android.utils.requestAppPermissions
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showVipRechargePopup

class DynamicFragment : BaseFragment() {
    /**
     * Page order must match mTitles in initView, because the pager adapter pairs fragments and
     * titles by index.
     */
    private var mFragmentList = mutableListOf<Fragment>()

    override fun init() {
        initView()
    }

    private fun initView() {
        // Top padding equal to the status bar height keeps the tabs below the status bar.
        view!!.findViewById<FrameLayout>(R.id.fl_dynamic_cntainer)
            .setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        val mTitles = mutableListOf("关注", "推荐", "发现")
        // All three pages are the same fragment type and differ only in the argument passed to
        // getInstance.
        mFragmentList.add(FindDynamicFragment.getInstance(1))           // 关注
        mFragmentList.add(FindDynamicFragment.getInstance(2))           // 推荐
        mFragmentList.add(FindDynamicFragment.getInstance(4))           // 发现

        view!!.findViewById<ViewPager>(R.id.viewpager_dynamic).apply {
            adapter = BaseFragmentPagerAdapter(mFragmentList, mTitles, childFragmentManager)
        }
        view!!.findViewById<TabLayout>(R.id.tab_layout_dynamic).setupWithViewPager(view!!.findViewById(R.id.viewpager_dynamic))
        // The middle page is selected before the tab listener is attached, so the listener never
        // sees this selection; the custom view for tab 1 is set by hand right after.
        view!!.findViewById<ViewPager>(R.id.viewpager_dynamic).currentItem = 1
        view!!.findViewById<TabLayout>(R.id.tab_layout_dynamic)?.getTabAt(1)?.customView =
            getTabTextView(
                mActivity,
                mTitles[1],
                R.color.color333333,
                true,
                22F
            )
        view!!.findViewById<TabLayout>(R.id.tab_layout_dynamic).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Removing the custom view returns the deselected tab to the TabLayout's default
                // text.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The label is built from the tab's own text, so this works for every tab without
                // indexing mTitles.
                tab?.customView =
                    getTabTextView(
                        mActivity,
                        tab?.text.toString(),
                        R.color.color333333,
                        true,
                        22F
                    )
            }
        })


        view!!.findViewById<AddBorderFab>(R.id.iv_publish_dynamic).setOnClickListener {
            UmengEvent.eventPublishDynamic()
            // A user who is neither VIP nor matched by isGirl is blocked only while
            // vipEnableThreshold is set; that user sees the recharge popup and nothing else
            // happens.
            if (!UserDao.isVip() && !UserDao.isGirl() && UserDao.vipEnableThreshold) {
                showVipRechargePopup(mActivity, "立即成为VIP\n只有VIP才能发布动态", 0)
                return@setOnClickListener
            }
            // The publish screen opens only if both permissions are granted; any denial shows a
            // toast instead.
            requestAppPermissions(mActivity,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
                )
            ) { isAllGranted ->
                if (isAllGranted) {
                    PublishDynamicActivity.actionPublishDynamic(mActivity)
                } else {
                    showCenterToast("请打开存储和相机权限~")
                }
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Players under the "list" tag are released only when the fragment is hidden; nothing is
        // restarted here when it is shown again.
        if (hidden) {
            VideoViewManager.instance().releaseByTag("list")
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_dynamic
}
