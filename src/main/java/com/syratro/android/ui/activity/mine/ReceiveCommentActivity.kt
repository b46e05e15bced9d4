/*
 * Shows a paged, pull-to-refresh list of the current user's rating records, fetched through the
 * shared Api model and drawn by CommentAdapter. initView sets up the list, empty view, refresh and
 * load-more listeners, then starts the first fetch. Every fetch goes through loadUserRating, which
 * reads the shared mPage counter to decide whether the result replaces the list (page 1) or is
 * appended. Refresh resets mPage to 1 and load-more increments it before fetching, so the two
 * share one counter. Tapping a row opens the person center of the record's user.
 */
package com.syratro.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BasePageResponse
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.user.RatingRecordInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.adapter.CommentAdapter
import com.syratro.android.ui.view.EmptyView
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import kotlinx.android.synthetic.main.activity_receive_comment.*

class ReceiveCommentActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    // One-based page number sent as "page"; page 1 replaces the adapter data and any other page
    // appends to it.
    private var mPage = 1
    private lateinit var mCommentAdapter:CommentAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_receive_comment
    }


    override fun getPageName(): String {
        return getString(R.string.my_review_page)
    }

    override fun initView() {
        refresh_comment?.setColorSchemeColors(resources.getColor(R.color.colorAccent))
        recycler_comment.layoutManager = LinearLayoutManager(this)
        mCommentAdapter = CommentAdapter()
        mCommentAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        recycler_comment.adapter = mCommentAdapter

        val emptyView = EmptyView(this)
        // The empty view appears whenever the adapter holds no rows, including after a first page
        // that comes back null or empty.
        emptyView.setEmptyText(getString(R.string.txt_empty) + "o(╥﹏╥)o")
        mCommentAdapter.setEmptyView(emptyView)
        // The first fetch runs with mPage still 1, so its records replace whatever the adapter
        // holds.
        loadUserRating()

        refresh_comment.setOnRefreshListener(this)

        // The page advances before the fetch, so after page 1 has loaded the next scroll to the
        // end requests page 2 and appends it.
        mCommentAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                mPage++
                loadUserRating()
            }
        }, recycler_comment)

        mCommentAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // The adapter's data only comes from loadUserRating's RatingRecordInfo pages.
                val bean = mCommentAdapter.data[position]
                PersonCenterActivity.actionPersonCenter(this@ReceiveCommentActivity, bean.user.id)
            }
        })
    }

    /**
     * 点评记录
     */
    private fun loadUserRating() {
        val params = hashMapOf<String, Any>()
        params["user_id"] = UserDao.userId
        params["page"] = mPage

        Api.getBaseModel().subscribe(
                this,
                Api.getApiService().loadUserRating(params),
                object : ObserverResponseListener<BaseResponse<BasePageResponse<RatingRecordInfo>>> {
                    // Every response stops the refresh spinner. An ok response with records fills
                    // or extends the list; an ok response without records, or one that is not ok,
                    // ends load-more.
                    override fun onNext(t: BaseResponse<BasePageResponse<RatingRecordInfo>>) {
                        refresh_comment?.isRefreshing = false
                        if (t.isOk) {
                            if (t.data?.records != null) {
                                // For example, after a refresh mPage is 1 and the new records
                                // replace the old rows; on page 3 they are added after the rows
                                // already shown.
                                if (mPage == 1) {
                                    mCommentAdapter.setNewData(t.data!!.records)
                                }else {
                                    mCommentAdapter.addData(t.data!!.records!!)
                                }
                                // A non-empty page keeps load-more enabled for the next scroll; an
                                // empty one ends it.
                                if (t.data!!.records!!.isEmpty()) {
                                    mCommentAdapter.loadMoreEnd(true)
                                } else {
                                    mCommentAdapter.loadMoreComplete()
                                }
                            }else {
                                // A null record list on the first page clears stale rows so the
                                // empty view shows, rather than leaving old data visible.
                                if (mPage == 1) mCommentAdapter.setNewData(arrayListOf())
                                mCommentAdapter.loadMoreEnd(true)
                            }
                        }else {
                            mCommentAdapter.loadMoreEnd(true)
                        }
                    }

                    // A failed request ends load-more; pulling to refresh starts again from page
                    // 1.
                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                        refresh_comment?.isRefreshing = false
                        mCommentAdapter.loadMoreEnd(true)
                    }
                }, mPage == 1, false
        )

    }

    // Resetting to page 1 makes the next result replace the adapter data instead of being
    // appended.
    override fun onRefresh() {
        mPage = 1
        loadUserRating()
    }

    companion object {
        /**
         * Starts the screen with no extras; the user whose ratings are listed comes from
         * UserDao.userId inside loadUserRating.
         */
        fun actionReceiveComment(activity: Activity) {
            val intent = Intent(activity, ReceiveCommentActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
