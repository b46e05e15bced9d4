/*
 * Shows a paged list of balance-change records from the recharge-history API, filtered by a type
 * string taken from the fragment arguments. init builds the list, loads page 1, and wires
 * pull-to-refresh (resets mPage to 1) and load-more (increments mPage) to the same
 * loadRechargeData call. The shared mPage decides whether a response replaces the list or is
 * appended to it. The response callbacks stop the refresh spinner and set the adapter's load-more
 * state, and the inner adapter binds each record's label, time and amount.
 */
package com.syratro.android.ui.fragment

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.wallet.recharge.RechargeHistoryInfo
import com.syratro.android.model.api.Api
import com.syratro.android.ui.view.EmptyView
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import kotlinx.android.synthetic.main.fragment_income_record.*

class IncomeRecordFragment : BaseFragment() {

    companion object {
        private const val EXTRA_TYPE = "extra_type"
        /**
         * The type goes into the arguments Bundle rather than a field, so Android restores it when
         * the fragment is recreated; loadRechargeData reads it back on every request.
         */
        fun getInstance(type: String): IncomeRecordFragment {
            val bundle = Bundle()
            bundle.putString(EXTRA_TYPE, type)
            val incomeRecordFragment = IncomeRecordFragment()
            incomeRecordFragment.arguments = bundle
            return incomeRecordFragment
        }
    }

    // Assigned in init, so loadRechargeData and its callbacks must not run before init.
    private lateinit var mRechargeAdapter: RechargeListAdapter

    /**
     * 页数
     */
    private var mPage = 1

    override fun init() {
        refresh_record.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.colorAccent))
        //收益列表
        rv_record.layoutManager = LinearLayoutManager(mActivity)
        rv_record.setHasFixedSize(true)
        mRechargeAdapter = RechargeListAdapter()
        rv_record.adapter = mRechargeAdapter
        // mPage is still 1 here, so the first response replaces the adapter data instead of
        // appending.
        loadRechargeData()

        refresh_record.setOnRefreshListener {
            mPage = 1
            loadRechargeData()
        }
        mRechargeAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // The page number is raised before the request, so the response is handled as a later
            // page and appended.
            mPage++
            loadRechargeData()
        }, rv_record)
    }


    /**
     * 充值相关数据,充值记录
     */
    private fun loadRechargeData() {
        val map: HashMap<String, Any> = hashMapOf()
        map["page"] = mPage
        // A missing arguments Bundle or a missing key both fall back to "pay".
        val type = arguments?.getString(EXTRA_TYPE) ?: "pay"
        map["type"] = type
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().rechargeHistory(map),
            object : ObserverResponseListener<BaseResponse<RechargeHistoryInfo>> {
                override fun onNext(response: BaseResponse<RechargeHistoryInfo>) {

                    // Stops the pull-to-refresh spinner for every response, whether or not it
                    // succeeded.
                    refresh_record.isRefreshing = false
                    if (response.isOk() && response.data != null) {
                        // Page 1 replaces the whole list, so refreshing after scrolling to page 3
                        // leaves only the new page-1 records.
                        if (mPage == 1) {
                            //当前是第一页
                            mRechargeAdapter.setNewData(response.data.records)
                        } else if (response.data.records.isNullOrEmpty()) {
                            // An empty later page ends paging; the return skips loadMoreComplete
                            // below, which would otherwise re-enable loading.
                            mRechargeAdapter.loadMoreEnd(true)
                            return
                        } else {
                            mRechargeAdapter.addData(response.data.records)
                        }
                        mRechargeAdapter.loadMoreComplete()
                    } else {
                        // A failed or data-less response on page 1 clears the list and shows the
                        // empty view; on any page, further loading stops.
                        if (mPage == 1) {
                            mRechargeAdapter.setNewData(arrayListOf())
                            val emptyView = EmptyView(mActivity)
                            emptyView.setEmptyText("空空如也o(╥﹏╥)o")
                            mRechargeAdapter.emptyView = emptyView
                        }
                        mRechargeAdapter.loadMoreEnd(true)
                    }
                }

                // Network or parse errors end both the refresh and load-more states, so no spinner
                // is left running.
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    refresh_record.isRefreshing = false
                    mRechargeAdapter.loadMoreEnd(true)
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_income_record
    }

    private inner class RechargeListAdapter : BaseQuickAdapter<RechargeHistoryInfo.RecordsBean, BaseViewHolder>(R.layout.item_recharge_history) {
        override fun convert(helper: BaseViewHolder, item: RechargeHistoryInfo.RecordsBean) {
            val type = item.type
            helper.setText(R.id.tv_name, type?.text)
            // time_created is multiplied by 1000 to give milliseconds for formatting, e.g.
            // 1600000000 becomes 1600000000000.
            helper.setText(R.id.tv_time, TimeUtils.millis2String(item.time_created * 1000))
            val balanceChange = item.balance_change
            // Shows balance_change, or cause when balance_change is null.
            helper.setText(R.id.tv_money, balanceChange ?: item.cause)

            // Only a non-null amount containing "+" is drawn red; everything else, including a
            // null amount, uses the light black colour.
            if (balanceChange != null && balanceChange.contains("+")) {
                helper.setTextColor(R.id.tv_money, resources.getColor(R.color.text_red))
            } else {
                helper.setTextColor(R.id.tv_money, resources.getColor(R.color.text_black_light))
            }
        }

    }

}
