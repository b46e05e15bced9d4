/*
 * Builds the home screen: a status-bar-padded header, buttons for search, the hello popup and a
 * web page, a banner fed from locally stored banner data, and a three-tab ViewPager. The first two
 * tabs are ConcernFragment pages with types 1 and 2. The third tab holds an EmptyFragment, and
 * selecting it launches LiveChatAudienceActivity instead. A tab listener swaps a bold custom title
 * view onto the selected tab and removes it from the deselected one. onStop moves the pager off
 * the third tab back to the second, so the empty page is not shown on return.
 */
package com.syratro.android.ui.fragment

import android.view.View
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.tabs.TabLayout
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BaseFragmentPagerAdapter
import com.syratro.android.entity.home.BannerBean
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.livechat.LiveChatAudienceActivity
import com.syratro.android.ui.activity.login.BaseWebActivity
import com.syratro.android.ui.activity.rank.PersonRankActivity
import com.syratro.android.ui.activity.search.IndexSearchActivity
import com.syratro.android.ui.adapter.IndexBannerAdapter
import com.syratro.android.ui.fragment.home.ConcernFragment
import com.syratro.android.ui.popup.OneKeyHelloPopup
import com.syratro.android.utils.LitePalUtils
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.getTabTextView
import com.syratro.android.utils.showPopup
import kotlinx.android.synthetic.main.fragment_index.*

class IndexFragment : BaseFragment(), View.OnClickListener {

    // Stays null when there is no banner data, because initBanner is then never called.
    private var mBannerAdapter: IndexBannerAdapter? = null
    // Cleared in init before pages are added, so running init again does not duplicate pages.
    private val mFragmentList: MutableList<Fragment> = mutableListOf()
    private lateinit var mTitleList: List<String>
    override fun init() {

        //顶部搜索
        cl_index_container.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        // The fragment itself is the click listener; onClick dispatches by view id.
        iv_search.setOnClickListener(this)
        //听我要说你好
        fl_one_key_hello?.setOnClickListener(this)
        //福利分成
        svg_welfare_index.setOnClickListener(this)
        //初始化轮播图
        val bannerData = LitePalUtils.loadBannerData()
        // A null or empty banner list hides the whole banner container.
        if (bannerData.isNullOrEmpty()) {
            cl_banner_container.visibility = View.GONE
        } else {
            // initBanner loads the banner data again itself rather than reusing bannerData.
            initBanner()
        }
        //关注,推荐,视频聊
        mFragmentList.clear()
        tab_layout_index.tabMode = TabLayout.MODE_SCROLLABLE
        mTitleList = mutableListOf("关注", "推荐", "视频聊")
        for (i in mTitleList.indices) {
            if (i < 2) {
                // i + 1 gives type 1 for index 0 and type 2 for index 1; index 2 gets an
                // EmptyFragment.
                mFragmentList.add(ConcernFragment.getInstance(type = i + 1))
            } else {
                mFragmentList.add(ConcernFragment.EmptyFragment())
            }
        }
        viewpager_home.adapter = BaseFragmentPagerAdapter(mFragmentList, mTitleList, childFragmentManager)
        tab_layout_index.setupWithViewPager(viewpager_home)
        // The pager opens on the second tab.
        viewpager_home.currentItem = 1
        // The selection listener is added only after this line, so the initially selected tab gets
        // its bold title view here instead.
        tab_layout_index.getTabAt(1)?.customView = getTabTextView(mActivity, mTitleList[1], R.color.color222222, bold = true, textSize = 22f)
        tab_layout_index.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Removing the custom view returns the tab to its default text style.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // This matches the tab by its text, so renaming the third entry in mTitleList must
                // be mirrored here.
                if (tab?.text == "视频聊") {
                    //点击视频聊的时候打开主播列表
                    mActivity.runOnUiThread {
                        LiveChatAudienceActivity.action()
                    }
                }
                tab?.customView = getTabTextView(mActivity, tab?.text?.toString(), R.color.color222222, bold = true, textSize = 22f)
            }
        })
    }

    override fun onStop() {
        super.onStop()
        //判断是否在视频界面，在视频界面的时候其它界面回来的时候还原到推荐界面
        if (tab_layout_index.selectedTabPosition == 2) {
            // Index 2 is the third tab; switching back to index 1 means the user returns to the
            // second tab rather than the EmptyFragment.
            mActivity.runOnUiThread {
                viewpager_home.currentItem = 1
            }
        }
    }

    /**
     * 初始化轮播图
     */
    private fun initBanner() {
        mBannerAdapter = IndexBannerAdapter(mActivity, LitePalUtils.loadBannerData())
        (index_banner as com.youth.banner.Banner<BannerBean, IndexBannerAdapter>?)?.setAdapter(mBannerAdapter)
        //轮播图点击事件
        index_banner?.setOnBannerListener { data, _ ->
            val banner = data as BannerBean
            // "web" opens the banner url with the user token and id appended as query parameters;
            // "app" opens the ranking screen; any other type does nothing.
            when (banner.type) {
                "web" -> BaseWebActivity.actionWebView(mActivity, banner.url + "?token=" + UserDao.userToken + "&client_type=app&user_id=" + UserDao.userId)
                "app" -> {
                    UmengEvent.eventRank()//进入排行榜
                    PersonRankActivity.actionRank(mActivity)
                }
            }
        }
        // Starts the banner's automatic paging.
        index_banner?.start()
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            //搜索
            R.id.iv_search -> IndexSearchActivity.actionIndexSearch(mActivity)
            //听我要说你好
            R.id.fl_one_key_hello -> {
                UmengEvent.eventOneKeySayHello()//听我要说你好点击
                showPopup(mActivity, OneKeyHelloPopup(mActivity)).toggle()
            }
            //福利分成
            R.id.svg_welfare_index -> {
                // Opens a fixed web page, with no user parameters appended.
                BaseWebActivity.actionWebView(mActivity, "https://h5.example/welfareDivide")
            }
        }
    }


    // BaseFragment uses this layout id to inflate the view that init works on.
    override fun getLayoutId(): Int {
        return R.layout.fragment_index
    }


}
