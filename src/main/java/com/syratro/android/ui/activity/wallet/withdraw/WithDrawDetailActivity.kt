/*
 * Shows one withdrawal record passed in as a parcelable extra. actionWithDrawDetail puts the
 * record into the intent, and initView reads it back under the same key. The screen shows its
 * actual amount, its status text and the time it was created.
 */
package com.syratro.android.ui.activity.wallet.withdraw

import android.app.Activity
import android.content.Intent
import com.blankj.utilcode.util.TimeUtils
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.entity.wallet.withdraw.WithdrawHistoryInfo
import kotlinx.android.synthetic.main.activity_withdraw_detail.*

/**
 * One withdrawal record: amount, status and time.
 */
class WithDrawDetailActivity : BaseActivity() {

    companion object {
        private const val EXTRA_RECORD = "extra_record"

        fun actionWithDrawDetail(activity: Activity, record: WithdrawHistoryInfo.RecordsBean) {
            val intent = Intent(activity, WithDrawDetailActivity::class.java)
            intent.putExtra(EXTRA_RECORD, record)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_withdraw_detail

    override fun getPageName(): String = getString(R.string.withdraw_detail_page)

    override fun initView() {
        // Without the extra, initView returns early and the screen keeps its layout defaults.
        val record = intent.getParcelableExtra<WithdrawHistoryInfo.RecordsBean>(EXTRA_RECORD) ?: return
        tv_withdraw_money.text = "¥${record.money_actual}"
        tv_withdraw_status.text = record.status.text
        // time_created is multiplied by 1000 into the milliseconds TimeUtils expects, so a value
        // of 1000 seconds becomes 1000000 ms.
        tv_withdraw_time.text = TimeUtils.millis2String(record.time_created * 1000)
    }
}
