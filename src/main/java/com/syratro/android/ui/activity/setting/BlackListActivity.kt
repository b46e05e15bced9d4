/*
 * Lists blocked users page by page and lets each be unblocked. mPage is the shared cursor:
 * pull-to-refresh resets it to 1 and load-more increments it. loadBlackList reads it to decide
 * whether to replace or append the adapter's data. Unblocking calls the delete endpoint and
 * removes the row only after the server confirms.
 */
package com.syratro.android.ui.activity.setting

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.user.BlackListInfo
import com.syratro.android.model.api.Api
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.progress.ObserverResponseListener
import kotlinx.android.synthetic.main.activity_black_list.*

/**
 * The users I blocked, paged, each with an unblock action.
 */
class BlackListActivity : BaseActivity() {

    companion object {
        fun actionBlackList(activity: Activity) {
            activity.startActivity(Intent(activity, BlackListActivity::class.java))
        }
    }

    private val mAdapter = BlackListAdapter()
    private var mPage = 1

    override fun getLayoutId(): Int = R.layout.activity_black_list

    override fun getPageName(): String = getString(R.string.black_list_page)

    override fun initView() {
        rv_black_list.layoutManager = LinearLayoutManager(this)
        rv_black_list.adapter = mAdapter
        refresh_black_list.setOnRefreshListener {
            // Resetting the page before the load makes its reply replace the list instead of
            // appending to it.
            mPage = 1
            loadBlackList()
        }
        mAdapter.setOnLoadMoreListener({
            // The page is advanced before the request and is not rolled back on failure. Because
            // failures end load-more, that page is not asked for again until a refresh.
            mPage++
            loadBlackList()
        }, rv_black_list)
        mAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tv_remove_black) removeBlack(position)
        }
        loadBlackList()
    }

    private fun loadBlackList() {
        Api.getBaseModel().subscribe(this, Api.getApiService().getBlackList(mPage), object : ObserverResponseListener<BaseResponse<BlackListInfo>> {
            override fun onNext(response: BaseResponse<BlackListInfo>) {
                refresh_black_list.isRefreshing = false
                if (response.isOk() && response.data != null) {
                    // A null record list is treated as an empty page.
                    val records = response.data.records ?: ArrayList()
                    if (mPage == 1) mAdapter.setNewData(records) else mAdapter.addData(records)
                    // The server's has_more flag decides whether load-more stays armed.
                    // loadMoreEnd stops further load-more calls for this list until new data is
                    // set.
                    if (response.data.has_more) mAdapter.loadMoreComplete() else mAdapter.loadMoreEnd(true)
                } else {
                    showMessage(response.message)
                    mAdapter.loadMoreEnd(true)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                // The refresh spinner is cleared on the error path too, so a failed load does not
                // leave it spinning.
                refresh_black_list.isRefreshing = false
                mAdapter.loadMoreEnd(true)
            }
        })
    }

    private fun removeBlack(position: Int) {
        val user = mAdapter.data[position]
        Api.getBaseModel().subscribe(this, Api.getApiService().deleteBlackList(user.id), object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(response: BaseResponse<Any>) {
                if (response.isOk()) {
                    // The row is looked up again by the captured user rather than by the original
                    // position. The list may have been refreshed or shortened while the request
                    // ran, and position could then point at another row.
                    mAdapter.remove(mAdapter.data.indexOf(user))
                } else {
                    showMessage(response.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            }
        }, true, false)
    }

    private class BlackListAdapter : BaseQuickAdapter<BlackListInfo.UserBean, BaseViewHolder>(R.layout.item_black_list) {
        override fun convert(helper: BaseViewHolder, item: BlackListInfo.UserBean) {
            // Registers the unblock text as a child-click target. The listener set in initView
            // sends that click to removeBlack with the row's position.
            helper.setText(R.id.tv_black_name, item.nick_name)
                .addOnClickListener(R.id.tv_remove_black)
            ImageLoaderUtil.loadCircleImgWithPlaceholder(mContext, helper.getView<ImageView>(R.id.iv_black_avatar), item.avatar, R.mipmap.img_boy_avatar)
        }
    }
}
