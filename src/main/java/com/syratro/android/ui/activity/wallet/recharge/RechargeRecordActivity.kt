/*
 * Shows the recharge record by placing an IncomeRecordFragment into the layout's container. The
 * companion opens the screen, and initView loads the fragment whenever the view is set up.
 */
package com.syratro.android.ui.activity.wallet.recharge

import android.app.Activity
import android.content.Intent
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.ui.fragment.IncomeRecordFragment
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.replaceFragment

/**
 * @description: 充值记录页面
 */
class RechargeRecordActivity : BaseActivity() {
    companion object {

        fun actionRecharge(activity: Activity) {
            activity.startActivity(Intent(activity, RechargeRecordActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_recharge_record

    override fun getPageName(): String = getKtString(R.string.recharge_record_page)

    override fun initView() {
        // The fragment is created with the "pay" argument and replaces whatever the container
        // holds, through the activity's own fragment manager.
        replaceFragment(R.id.fl_fragment_container, IncomeRecordFragment.getInstance("pay"), supportFragmentManager)
    }
}
