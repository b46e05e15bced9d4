/*
 * Lets the user either auto-accept chats at a chosen price or grab listed orders by hand. The
 * price ticks come from a JSON array in UserDao and set up the range seekbar. Starting a grab
 * sends the chosen price to enableAutoAccept; on success it shows a waiting view whose timer is
 * held in mDisposable. Turning the switch off disables auto-accept and loads pages of acceptable
 * orders into GrabResultAdapter. Load-more advances mPage and a failed later page rolls it back,
 * while grabbing a row calls callOrder and removes that row on success.
 */
package com.syratro.android.ui.fragment.grabchat

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.speed.AcceptableInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.adapter.speed.GrabResultAdapter
import com.syratro.android.ui.view.EmptyView
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.TimeUtil
import com.syratro.android.utils.countDown
import com.syratro.android.utils.loadSvg
import com.syratro.android.utils.progress.ObserverResponseListener

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_grab_chat.*

class GrabChatFragment : BaseFragment(), View.OnClickListener {

    // One-based page requested by loadData. It is reset to 1 when the switch turns on, incremented
    // by load-more and decremented after a failed later page.
    private var mPage = 1
    private lateinit var mResultAdapter: GrabResultAdapter
    // Timer subscription from countDown, disposed before a new timer replaces it and in onDestroy.
    private var mDisposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_grab_chat
    }

    override fun init() {

        initView()

        tv_begin_grab.setOnClickListener(this)
        tv_cancel_call.setOnClickListener(this)

        // The stored JSON must hold at least one price string that parses as a float, because its
        // first and last entries become the seekbar range below.
        val priceArray = GsonUtils.fromJson(UserDao.chatPriceArray, Array<String>::class.java)
        range_seekbar_price.setTickMarkTextArray(priceArray)
        // 滑动按钮的图片集
        val stepsDrawables = arrayListOf<Int>()
        // One ring drawable is added per tick, and the step count is the number of gaps between
        // ticks; for example five prices give four steps spanning the first to the last price.
        priceArray.forEach { _ ->
            stepsDrawables.add(R.drawable.shape_ring)
        }
        range_seekbar_price.setSteps(stepsDrawables.size - 1)
        range_seekbar_price.setRange(priceArray[0].toFloat(), priceArray[priceArray.size - 1].toFloat())
        range_seekbar_price.setStepsDrawable(stepsDrawables)
    }


    private fun initView() {
        layout_handle_container.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)

        recycler_grab_result.visibility = View.INVISIBLE
        // Switching on shows the auto panel and hides the list. Switching off tells the server to
        // disable auto-accept, shows the list and loads it.
        switch_auto_join.setOnCheckedChangeListener { _, b ->
            if (b) {
                mPage = 1
                tv_join_way.text = getString(R.string.txt_join_handle_auto)
                ll_auto_container.visibility = View.VISIBLE
                recycler_grab_result.visibility = View.INVISIBLE
            } else {
                enableAutoAccept(b)
                tv_join_way.text = getString(R.string.txt_join_auto)
                recycler_grab_result.visibility = View.VISIBLE
                ll_auto_container.visibility = View.GONE
                loadData()
            }
        }

        recycler_grab_result.layoutManager = LinearLayoutManager(mActivity)
        mResultAdapter = GrabResultAdapter()
        recycler_grab_result.adapter = mResultAdapter

        val emptyView = EmptyView(mActivity)
        emptyView.setEmptyImg(R.mipmap.icon_empty_speed)
        emptyView.setEmptyText("一大波订单正在涌来")
        mResultAdapter.setEmptyView(emptyView)
        mResultAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tv_grab_ta) {
                // The position indexes adapter data, whose rows are all RecordsBean.
                val acceptableId = mResultAdapter.data[position].id
                // The row position is passed along so that a successful grab removes exactly that
                // row.
                callOrder(acceptableId, position)
            }
        }

        // The page is advanced before loading; onError in loadData rolls it back if that page
        // fails.
        mResultAdapter.setOnLoadMoreListener({
            mPage++
            loadData()
        }, recycler_grab_result)
    }

    /**
     * 抢单，成功后从列表移除
     */
    private fun callOrder(acceptableId: Int, position: Int) {
        // onError is empty, so a network failure leaves the row in place and shows no message.
        Api.getBaseModel().subscribe(mActivity,
            Api.getApiService().callMe(acceptableId),
            object : ObserverResponseListener<BaseResponse<Any>> {

                override fun onNext(t: BaseResponse<Any>?) {
                    if (t != null && t.isOk()) {
                        mResultAdapter.remove(position)
                    } else {
                        showMessage(t?.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {

                }

            })

    }


    private fun loadData() {
        Api.getBaseModel().subscribe(mActivity,
            Api.getApiService().loadAcceptable(mPage),
            object : ObserverResponseListener<BaseResponse<AcceptableInfo>> {

                override fun onNext(t: BaseResponse<AcceptableInfo>?) {
                    if (t != null && t.isOk()) {
                        if (mPage == 1) {
                            // Page 1 replaces the whole list, while later pages append their
                            // records.
                            mResultAdapter.setNewData(t.data?.records)
                        } else {
                            t.data?.records?.run {
                                mResultAdapter.addData(this)
                            }
                        }
                        // Only a successful response with records re-arms load-more. An empty or
                        // failed one ends paging, and a failed page 1 is also cleared.
                        if (t.data?.records.isNullOrEmpty()) {
                            mResultAdapter.loadMoreEnd(true)
                        } else {
                            mResultAdapter.loadMoreComplete()
                        }
                    } else {
                        if (mPage == 1) {
                            mResultAdapter.setNewData(arrayListOf())
                        }
                        mResultAdapter.loadMoreEnd(true)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    // An error on page 1 clears the list and ends paging. A later page keeps the
                    // loaded rows and can be retried.
                    if (mPage == 1) {
                        mResultAdapter.setNewData(arrayListOf())
                        mResultAdapter.loadMoreEnd(true)
                    } else {
                        // Rolling mPage back means the retry that follows loadMoreFail increments
                        // it to the same page again.
                        mPage--
                        mResultAdapter.loadMoreFail()
                    }
                }

            })
    }


    /**
     * 是否自动接听
     */
    private fun enableAutoAccept(status: Boolean, price: Int = 0) {
        // The request always carries enabled; amount is added only for a nonzero price. For
        // example, enableAutoAccept(true, 30) sends enabled=true and amount=30, while a disable
        // sends only enabled=false.
        val map = hashMapOf<String, Any>()
        map["enabled"] = status
        price.run {
            if (this != 0) {
                map["amount"] = this
            }
        }

        Api.getBaseModel().subscribe(mActivity,
            Api.getApiService().enableAutoAccept(map),
            object : ObserverResponseListener<BaseResponse<Any>> {

                override fun onNext(t: BaseResponse<Any>?) {
                    if (t != null && t.isOk()) {
                        // Only enabling changes the views here; cancelling already swapped them in
                        // onClick before the request.
                        if (status) {
                            fl_begin_call.visibility = View.VISIBLE
                            layout_handle_container.visibility = View.GONE

                            loadSvg(grab_svgaImage, "img_grab_wait.svga")
                            // The previous timer is disposed first so that repeated starts never
                            // run two timers at once.
                            mDisposable?.dispose()
                            // Each tick value is multiplied by 1000 before TimeUtil formats it for
                            // the waiting label.
                            mDisposable = countDown(0L, false, {
                                tv_wait_time.text = TimeUtil.getTimeSmartFormat(it * 1000)
                            })
                        }
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    showMessage(e?.localizedMessage)
                }

            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_begin_grab -> {
                // The left thumb's progress is truncated to an Int price, so 29.6 becomes 29. A
                // price of 0 leaves amount out of the request.
                enableAutoAccept(true, range_seekbar_price.leftSeekBar.progress.toInt())
            }
            R.id.tv_cancel_call -> {
                // The views return to the handle panel at once, without waiting for the server's
                // reply.
                fl_begin_call.visibility = View.GONE
                layout_handle_container.visibility = View.VISIBLE
                enableAutoAccept(false)
            }
        }
    }


    override fun onDestroy() {
        // Stops the timer so that its callback no longer writes to tv_wait_time after the fragment
        // is destroyed.
        mDisposable?.dispose()
        mDisposable = null
        super.onDestroy()
    }

}
