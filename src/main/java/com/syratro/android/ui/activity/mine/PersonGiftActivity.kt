/*
 * Shows a paged, four-column grid of gifts for the user whose id arrives in the launch intent.
 * initView sets up the list, adapter and empty view, then calls initData. initData reads the id,
 * picks one of two titles depending on UserDao.isUserSelf, loads the first page and registers the
 * load-more and pull-to-refresh listeners. Both listeners share mPage and go through loadGiftData.
 * Its callback replaces the list for page 1 and appends for later pages.
 */
package com.syratro.android.ui.activity.mine

import android.app.Activity
import android.content.Intent

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BasePageResponse
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.home.AnchorGiftInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.view.EmptyView
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.progress.ObserverResponseListener

import kotlinx.android.synthetic.main.activity_anchor_gift.*

import java.util.ArrayList

/**
 * Gift list shown on a user's personal page.
 */
class PersonGiftActivity : BaseActivity() {

    override fun getPageName(): String {
        return getString(R.string.my_gift_page)
    }

    companion object {
        private const val EXTRA_USER_ID = "extra_user_id"

        /**
         * The id is read back in initData with a default of 0, so launching without it requests
         * gifts for user id 0.
         */
        fun actionPersonGift(activity: Activity, userId: Int) {
            val intent = Intent(activity, PersonGiftActivity::class.java)
            intent.putExtra(EXTRA_USER_ID, userId)
            activity.startActivity(intent)
        }
    }

    private lateinit var mGiftAdapter: GiftListAdapter
    private var mUserId = 0
    /**
     * One-based page number sent to the server. Load-more increments it and refresh resets it to
     * 1, and onNext reads it to choose between replacing and appending.
     */
    private var mPage = 1

    override fun initView() {
        refresh_gift.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        rv_gift.layoutManager = GridLayoutManager(this,4)
        rv_gift.setHasFixedSize(true)
        // Disable change animations so item updates don't flicker
        (rv_gift.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mGiftAdapter = GiftListAdapter()
        mGiftAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        val emptyView = EmptyView(this)
        emptyView.setEmptyText(getString(R.string.txt_empty)+"o(\u2565\ufe4f\u2565)o")
        mGiftAdapter.setEmptyView(emptyView)

        // Spacing between grid items
        rv_gift.addItemDecoration(CommonItemDecoration(16,0,16,16))
        rv_gift.adapter = mGiftAdapter
        // This has to run after the adapter is attached, because initData registers load-more on
        // mGiftAdapter against rv_gift.
        initData()
    }

    private fun initData(){
        mUserId = intent.getIntExtra(EXTRA_USER_ID,0)
        title_bar_gift.getTitleTextView().text = getString(if (UserDao.isUserSelf(mUserId))
            R.string.my_gift
        else
            R.string.her_gift)

        // The first page is requested before the listeners exist, with mPage still 1, so its
        // result replaces the adapter data.
        loadGiftData()
        mGiftAdapter.setOnLoadMoreListener(
            {
                // For example, after page 1 reports has_more, reaching the list end sets mPage to
                // 2 and the response is appended.
                mPage ++
                loadGiftData()
            },rv_gift
        )
        refresh_gift.setOnRefreshListener {
            // Resetting to 1 makes the next response replace the data instead of appending to it.
            mPage = 1
            loadGiftData()
        }

    }

    private fun loadGiftData(){
        // The request map captures mUserId and mPage at call time, but the callback reads mPage
        // when the response arrives.
        Api.getBaseModel().subscribe(this,Api.getApiService()
            .getAnchorGift(hashMapOf<String,Any>().apply {
                put("user_id",mUserId)
                put("page",mPage)
            })
            ,object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorGiftInfo>>> {
                override fun onNext(response: BaseResponse<BasePageResponse<AnchorGiftInfo>>) {
                    // Both callbacks clear the refresh spinner, whatever the outcome.
                    refresh_gift.isRefreshing = false
                    if (response.isOk){
                        if (mPage == 1){
                            // Null records become an empty list, which makes the adapter show the
                            // EmptyView set in initView.
                            mGiftAdapter.setNewData(response.data.records?: ArrayList())
                        }else{
                            mGiftAdapter.addData(response.data.records?:ArrayList())
                        }
                        mGiftAdapter.loadMoreComplete()
                        // When the server reports no more pages, load-more is ended so scrolling
                        // stops triggering requests.
                        if (!response.data.isHas_more){
                            mGiftAdapter.loadMoreEnd(true)
                        }
                    }else{
                        // On a non-OK response, a first page clears the list to show the empty
                        // view, and any page ends load-more.
                        if (mPage == 1){
                            mGiftAdapter.setNewData(ArrayList<AnchorGiftInfo>())
                        }
                        mGiftAdapter.loadMoreEnd(true)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    refresh_gift.isRefreshing = false
                    // A failed request ends load-more without touching the data already shown.
                    mGiftAdapter.loadMoreEnd(true)
                }
            }, mPage == 1,false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_anchor_gift
    }

    private inner class GiftListAdapter : BaseQuickAdapter<AnchorGiftInfo, BaseViewHolder>(R.layout.item_anchor_gift) {

        override fun convert(helper: BaseViewHolder, item: AnchorGiftInfo) {
            // Each cell shows the gift icon, the gift name and the quantity prefixed with X; for
            // example, qty 3 shows "X3".
            ImageLoaderUtil.loadImg(mContext,helper.getView(R.id.img_gift),item.gift.icon)
            helper.setText(R.id.tv_gift_name,item.gift.name)
            helper.setText(R.id.tv_gift_num,"X${item.qty}")
        }

    }
}
