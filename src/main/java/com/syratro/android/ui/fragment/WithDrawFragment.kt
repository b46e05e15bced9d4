/*
 * Shows a paged list of withdrawal records with pull-to-refresh and load-more on scroll. init sets
 * up the list, the adapter, the empty view and the listeners, then requests page 1.
 * Pull-to-refresh resets mPage to 1 and load-more increments it; both then call
 * loadWithdrawHistory. That method reads the shared mPage to decide whether a response replaces or
 * appends to the adapter data. The nested adapter renders each record and styles it by its status
 * value, and only rows with status value 3 open the detail screen when tapped.
 */
package com.syratro.android.ui.fragment

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BaseResponse
import com.syratro.android.common.res.ResourceUtil
import com.syratro.android.entity.wallet.withdraw.WithdrawHistoryInfo
import com.syratro.android.model.api.Api
import com.syratro.android.ui.activity.wallet.withdraw.WithDrawDetailActivity
import com.syratro.android.ui.view.EmptyView
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener

/**
 * @desc 提现记录
 */
class WithDrawFragment : BaseFragment() {

    /**
     * Holds the displayed records and the load-more state; it is assigned in init before the first
     * request, so every response callback finds it set.
     */
    private lateinit var mWithDrawRecordAdapter: WithDrawRecordAdapter
    /**
     * Page number sent to the server, starting at 1; page 1 replaces the list and any higher page
     * appends to it.
     */
    private var mPage = 1

    override fun init() {

        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_record)
            .setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.colorAccent))
        view!!.findViewById<RecyclerView>(R.id.rv_record).layoutManager =
            LinearLayoutManager(mActivity)
        view!!.findViewById<RecyclerView>(R.id.rv_record).setHasFixedSize(true)
        mWithDrawRecordAdapter = WithDrawRecordAdapter()
        mWithDrawRecordAdapter.setEmptyView(EmptyView(mActivity).apply { setEmptyText("空空如也o(╥﹏╥)o") })
        view!!.findViewById<RecyclerView>(R.id.rv_record).adapter = mWithDrawRecordAdapter
        // The first fetch runs while mPage is still 1, so its response replaces the empty list.
        loadWithdrawHistory()
        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_record)
            .setOnRefreshListener {
                mPage = 1
                loadWithdrawHistory()
            }

        // The adapter calls this when the list is scrolled to its end; mPage is raised before the
        // request, so after page 1 the next call asks for page 2.
        mWithDrawRecordAdapter.setOnLoadMoreListener({
            mPage++
            loadWithdrawHistory()
        }, view!!.findViewById<RecyclerView>(R.id.rv_record))
        mWithDrawRecordAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // position indexes the adapter's data list directly, so the record taken is the
                // one bound to the tapped row.
                val item = mWithDrawRecordAdapter.data[position]
                // Only status value 3 opens the detail screen; other rows do nothing here, and the
                // adapter also disables them.
                when (item.status.value) {
                    3 -> {
                        WithDrawDetailActivity.actionWithDrawDetail(mActivity, item)

                    }
                }
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.fragment_income_record

    private fun loadWithdrawHistory() {
        Api.getBaseModel().subscribe(
            mActivity, Api.getApiService().withdrawHistory(mPage),
            object : ObserverResponseListener<BaseResponse<WithdrawHistoryInfo?>> {
                override fun onNext(result: BaseResponse<WithdrawHistoryInfo?>) {
                    // Clears the refresh spinner on every response, whether pull-to-refresh or
                    // load-more started it.
                    this@WithDrawFragment.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_record).isRefreshing = false
                    if (result.isOk && result.data != null) {
                        if (mPage == 1) {
                            // A null records list counts as empty, so a first page with no records
                            // clears the list and the empty view is shown.
                            mWithDrawRecordAdapter.setNewData(result.data!!.records ?: ArrayList())
                        } else {
                            mWithDrawRecordAdapter.addData(result.data!!.records ?: ArrayList())
                        }
                        // This re-arms load-more, so scrolling to the bottom can request the next
                        // page. A later page with no records ends load-more instead.
                        if (mPage > 1 && result.data!!.records.isNullOrEmpty()) {
                            mWithDrawRecordAdapter.loadMoreEnd(true)
                        } else {
                            mWithDrawRecordAdapter.loadMoreComplete()
                        }
                    } else {
                        // A response that is not OK or carries no data stops load-more, the same
                        // as a network error does.
                        mWithDrawRecordAdapter.loadMoreEnd(true)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    this@WithDrawFragment.view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_record).isRefreshing = false
                    // After a failure, load-more is ended rather than retried, and the spinner is
                    // cleared as in onNext.
                    mWithDrawRecordAdapter.loadMoreEnd(true)
                }
            })
    }

    private inner class WithDrawRecordAdapter : BaseQuickAdapter<WithdrawHistoryInfo.RecordsBean, BaseViewHolder>(R.layout.item_withdraw_history) {
        override fun convert(helper: BaseViewHolder, item: WithdrawHistoryInfo.RecordsBean) {
            // time_created is multiplied by 1000 because millis2String takes milliseconds, so a
            // value of 1 becomes 1000.
            helper.setText(R.id.tv_money, "¥${item.money_actual}")
                .setText(R.id.tv_time, TimeUtils.millis2String(item.time_created * 1000))
            val mTvType = helper.getView<TextView>(R.id.tv_type)
            mTvType.text = item.status.text
            // The status value picks the colour and whether the row responds to taps: 1 is yellow,
            // 2, 4 and 5 are green, and 3 is red, enabled and given a trailing arrow. The other
            // branches clear the drawable because a recycled view may still carry the arrow from a
            // status-3 row.
            when (item.status.value) {
                2, 4, 5 -> {
                    helper.itemView.isEnabled = false
                    mTvType.setTextColor(ResourceUtil.getColor(mContext, R.color.text_green))
                    mTvType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                1 -> {
                    helper.itemView.isEnabled = false
                    mTvType.setTextColor(ResourceUtil.getColor(mContext, R.color.text_yellow))
                    mTvType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                3 -> {
                    helper.itemView.isEnabled = true
                    mTvType.setTextColor(ResourceUtil.getColor(mContext, R.color.text_red))
                    mTvType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.img_arrow, 0)
                }
            }
        }
    }
}
