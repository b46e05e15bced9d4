/*
 * Shows one noble VIP plan's page: the user's current level, wealth score against the plan's
 * threshold, expiry date, badge and a three-column grid of all privileges, with those the plan
 * includes marked enabled. getInstance packs the plan and the full privilege list into arguments.
 * loadData reads them back together with the stored user VIP data. onResume refreshes only the
 * level name and expiry from the JSON kept in UserDao.
 */
package com.syratro.android.ui.fragment.recharge

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.blankj.utilcode.util.GsonUtils
import com.syratro.android.R
import com.syratro.android.base.BaseLazyFragment
import com.syratro.android.entity.user.UserVipInfo
import com.syratro.android.entity.wallet.recharge.VipInfo
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.adapter.NobleAdapter
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.DateUtils
import com.syratro.android.utils.loadSvg
import kotlinx.android.synthetic.main.fragment_noble.*

class NobleFragment : BaseLazyFragment() {

    override fun loadData() {
        super.loadData()
        // If either argument is missing, loading ends silently and the views stay unfilled.
        val level = arguments?.getParcelable<VipInfo.PlanBean>(EXTRA_NOBLE_LEVEL) ?: return
        val privileges = arguments?.getParcelableArrayList<VipInfo.PrivilegesBean>(EXTRA_NOBLE_PRIVILEGES)
                ?: return
        val userVipInfo = UserDao.userVipInfo()!!
        tv_noble_level.text = userVipInfo.current.text
        tv_current_score.text = "财富值:${userVipInfo.score}/${level.level.score_level.score}"
        // A zero expiry means there is no end date, so the row is hidden; otherwise the seconds
        // are multiplied by 1000 for the millisecond date formatter.
        if (userVipInfo.current.expire == 0L) {
            tv_noble_expire.visibility = View.GONE
        } else {
            tv_noble_expire.text = "VIP到期时间:${DateUtils.longTimeToString("yyyy-MM-dd", userVipInfo.current.expire * 1000)}"
        }
        if (userVipInfo.current?.score_level != null && userVipInfo.next?.score_level != null) {
            val next = userVipInfo.next?.score_level
            // Progress is the score relative to this plan's threshold, scaled to 1000, so a score
            // of 250 against a threshold of 1000 gives 250. A next level scoring 0, or missing
            // level data, sets it to 1000.
            progress_bar_level.progress = if (next != null && next.score == 0) {
                1000
            } else {
                (userVipInfo.score.toFloat() / level.level.score_level.score * 1000f).toInt()
            }
        } else {
            progress_bar_level.progress = 1000
        }
        val levelPrivileges = level.level.privileges
        tv_noble_level_num.text = String.format("专属特权(%s/%s)", levelPrivileges.size, privileges.size)
        loadSvg(noble_svgImage, level.level.badge)
        // map is used only for its side effect: each privilege is enabled when its value appears
        // in the plan's list, so the adapter can tell included privileges apart.
        privileges.map {
            it.enable = levelPrivileges.contains(it.value)
        }
        loadNobleBenefits(privileges)
    }

    override fun onResume() {
        super.onResume()
        // Parses the stored JSON each time the page resumes; only the level text and expiry are
        // refreshed here, not the progress or privileges.
        val userVipInfo = GsonUtils.fromJson(UserDao.userVipLevel, UserVipInfo::class.java)
        tv_noble_level.text = userVipInfo.current.text
        if (userVipInfo.current.expire == 0L) {
            tv_noble_expire.visibility = View.GONE
        } else {
            tv_noble_expire.text = "VIP到期时间:${DateUtils.longTimeToString("yyyy-MM-dd", userVipInfo.current.expire * 1000)}"
        }
    }

    // 加载贵族权益显示
    private fun loadNobleBenefits(privilegeList: ArrayList<VipInfo.PrivilegesBean>) {
        val nobleAdapter = NobleAdapter()
        recycler_noble_benefits.apply {
            layoutManager = GridLayoutManager(mActivity, 3)
            isNestedScrollingEnabled = false
            addItemDecoration(CommonItemDecoration(60))
            adapter = nobleAdapter
        }
        nobleAdapter.setNewData(privilegeList)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_noble
    }

    override fun init() {

    }

    companion object {

        private const val EXTRA_NOBLE_LEVEL = "extra_noble_level"
        private const val EXTRA_NOBLE_PRIVILEGES = "extra_noble_privileges"

        fun getInstance(data: VipInfo.PlanBean, privileges: ArrayList<VipInfo.PrivilegesBean>): NobleFragment {
            return NobleFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(EXTRA_NOBLE_LEVEL, data)
                    putParcelableArrayList(EXTRA_NOBLE_PRIVILEGES, privileges)
                }
            }
        }
    }
}
