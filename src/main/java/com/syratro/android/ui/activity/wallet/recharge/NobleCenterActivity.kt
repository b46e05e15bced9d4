/*
 * Opens the noble membership screen for VIP users and sends everyone else to the VIP center
 * instead. When the screen loads, it fetches the VIP setup once and builds one tab and one page
 * for each plan, in the order the server returns them. The shared plan and payment lists are
 * filled at that point. The charge button reads them, so tapping it before the response arrives
 * does nothing. The pager starts on the user's current level, and paging reveals the charge button
 * only on levels above it.
 */
package com.syratro.android.ui.activity.wallet.recharge

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseFragmentPagerAdapter
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.wallet.recharge.VipInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.mine.VipCenterActivity
import com.syratro.android.ui.fragment.recharge.NobleFragment
import com.syratro.android.ui.popup.NobleChargePopup
import com.syratro.android.ui.popup.VipUpgradeDesPopup
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showPopup
import kotlinx.android.synthetic.main.activity_noble_center.*

/**
 * @description: 贵族中心页面
 */
class NobleCenterActivity : BaseActivity() {
    companion object {
        /**
         * Chooses the screen from UserDao.isVip(): true opens this activity, false opens
         * VipCenterActivity.
         */
        fun actionNoble(activity: Context) {
            if (UserDao.isVip())
                activity.startActivity(Intent(activity, NobleCenterActivity::class.java))
            else
                activity.startActivity(Intent(activity, VipCenterActivity::class.java))
        }
    }

    private lateinit var mPagerAdapter: BaseFragmentPagerAdapter
    private var mTitleList = mutableListOf<String>()
    private var mFragmentList = mutableListOf<Fragment>()
    // The same privilege list is passed to every NobleFragment, so each plan page gets the full
    // set.
    private var mPrivilegeList: ArrayList<VipInfo.PrivilegesBean> = arrayListOf()
    private var mPaywayList: List<VipInfo.PaywayBean> = listOf()
    private var mNoblePlanList: List<VipInfo.PlanBean> = listOf()

    override fun getLayoutId(): Int = R.layout.activity_noble_center

    override fun getPageName(): String = getString(R.string.noble_hub)

    override fun getTranslucentStatus(): Boolean = true

    override fun getDarkMode(): Boolean? = false

    override fun initView() {
        tv_forward.setOnClickListener {
            showPopup(this, VipUpgradeDesPopup(this)).show()
        }

        // This runs before the charge listener is set, but the data arrives later, so the listener
        // must not assume the lists are filled.
        loadData()

        tv_charge_noble.setOnClickListener {
            // Tabs are built from the plan list in order, so the selected tab position is also the
            // index of the plan.
            val typeId = tab_layout_noble.selectedTabPosition
            if (mNoblePlanList.isNotEmpty() && mPaywayList.isNotEmpty()) {
                XPopup.Builder(this)
                    .enableDrag(false)
                    .popupAnimation(PopupAnimation.TranslateFromBottom)
                    .asCustom(String.format(getString(R.string.can_enjoy_more_permissions), UserDao.userVipInfo()?.current?.text).let {
                        NobleChargePopup(typeId, it, this) {

                        }
                    }).show()
            }
        }
    }

    private fun loadData() {
        // Falls back to 1 when there is no VIP info, which puts the pager on index 0.
        val currentVipValue = UserDao.userVipInfo()?.current?.value ?: 1

        Api.getBaseModel()
            .subscribe(this, Api.getApiService().vipInit(), object : ObserverResponseListener<BaseResponse<VipInfo>> {
                override fun onNext(it: BaseResponse<VipInfo>) {
                    // All three conditions must hold before any state changes; a failed or empty
                    // response only shows the message.
                    if (it.isOk() && it.data != null && it.data.plan.isNotEmpty()) {
                        mPrivilegeList = (it.data.privileges as ArrayList<VipInfo.PrivilegesBean>)
                        mPaywayList = it.data.payway
                        mNoblePlanList = it.data.plan

                        for (item: VipInfo.PlanBean in it.data.plan) {
                            mTitleList.add(item.level.text)
                            mFragmentList.add(NobleFragment.getInstance(item, mPrivilegeList))
                        }

                        mPagerAdapter = BaseFragmentPagerAdapter(mFragmentList, mTitleList, supportFragmentManager)
                        // The tabs follow whichever adapter the pager holds, so setting the
                        // adapter on the next line fills them.
                        tab_layout_noble.setupWithViewPager(viewpager_noble)
                        viewpager_noble.adapter = mPagerAdapter
                        // Levels count from 1 and pages from 0. For example, a current value of 3
                        // selects page 2.
                        viewpager_noble.currentItem = currentVipValue - 1

                        // This listener is added after currentItem is set, so it does not fire for
                        // the first page. That page keeps the button's visibility from the layout.
                        viewpager_noble.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                            override fun onPageScrollStateChanged(state: Int) {

                            }

                            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                            }

                            override fun onPageSelected(position: Int) {
                                // With a current value of 2, pages 0 and 1 hide the charge button
                                // and page 2 onward shows it, so only higher levels can be bought.
                                tv_charge_noble.visibility = if (position <= currentVipValue - 1) View.GONE else View.VISIBLE
                            }

                        })
                    } else {
                        showMessage(it.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    showMessage(e.localizedMessage)
                }
            })
    }
}
