/*
 * Shows a two-column grid of anchor cards for one feed: follows, recommend, newest, or recommend
 * filtered by a tag. The feed is chosen by the type stored in the fragment arguments. init wires
 * up the adapter, paging, pull-to-refresh and item clicks, then loadConcernData builds the request
 * for the current mType and mPage and feeds the reply into the adapter. mPage is shared state:
 * load-more raises it, while pull-to-refresh, the follow event and scroll-to-top reset it to 1,
 * and a failed later page rolls it back. EventBus events can reload the follow feed or scroll the
 * list to the top.
 */
package com.syratro.android.ui.fragment.home

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BasePageResponse
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.event.EventRefreshFollow
import com.syratro.android.entity.event.EventScrollTop
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserConfig
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.index.TikTokActivity
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.scrollToTop
import kotlinx.android.synthetic.main.fragment_concern.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 关注、最新
 */
class ConcernFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * 1-based page number sent with every request; page 1 means the adapter's data is replaced
     * rather than appended.
     */
    private var mPage: Int = 1
    private var mType: Int = TYPE_CONCERN
    private lateinit var mConcernAdapter: ConcernAdapter
    /**
     * Updated on every scroll and read by onEventScrollTop to decide how to return to the top.
     */
    private var mFirstVisibleItemPosition: Int = 0

    companion object {
        /**
         * The type goes into the arguments Bundle so init can read it back, including after the
         * system recreates the fragment.
         */
        fun getInstance(type: Int): ConcernFragment{
            val fragment = ConcernFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
        private const val EXTRA_TYPE = "extra_type"
        private const val TYPE_CONCERN = 1
        private const val TYPE_RECOMMEND = 2
        private const val TYPE_NEWEST = 3
        private const val TYPE_PURE = 4
        private const val TYPE_BEAUTY = 5
    }

    override fun init() {
        // Without arguments mType becomes 0, which matches no named type, so loadConcernData falls
        // into its else branch and requests the recommend feed with the second tag.
        mType = arguments?.getInt(EXTRA_TYPE) ?: 0
        refresh_concern?.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.colorAccent))
        mConcernAdapter = ConcernAdapter()
        // Despite its name this is a two-column GridLayoutManager; the scroll listener below reads
        // its first visible position.
        val linearLayoutManager = GridLayoutManager(mActivity, 2)
        recycler_concern.layoutManager = linearLayoutManager
        recycler_concern.addItemDecoration(CommonItemDecoration(40, 40, 38962))
        mConcernAdapter.setEmptyView(R.layout.layout_empty_view,recycler_concern)
        mConcernAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        mConcernAdapter.setHeaderAndEmpty(true)

        recycler_concern.adapter = mConcernAdapter
        // The first page is requested before the load-more listener is attached.
        loadConcernData()
        mConcernAdapter.setOnLoadMoreListener({
            // The page is raised before the request; onError lowers it again if that page fails.
            mPage++
            loadConcernData()
        }, recycler_concern)
        refresh_concern?.setOnRefreshListener(this)
        recycler_concern?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
            }
        })
        // Cards with a video open the player with the whole item; all others open the profile by
        // id.
        mConcernAdapter.setOnItemClickListener({ adapter, view, position ->
            if (mConcernAdapter.data[position].isHas_video) {
                TikTokActivity.actionTiktokVideo(mActivity,mConcernAdapter.data[position])
            } else {
                PersonCenterActivity.actionPersonCenter(mActivity,mConcernAdapter.data[position].id)
            }
        })
    }

    private fun loadConcernData() {
        val observable =  when (mType) {
            TYPE_CONCERN -> Api.getApiService().getConcernData(mPage)
            TYPE_RECOMMEND -> {
                // The recommend endpoint takes a parameter map instead of a bare page argument.
                val paramsMap = HashMap<String, Any>()
                paramsMap["page"] = mPage
                Api.getApiService().getRecommendData(paramsMap)
            }
            TYPE_NEWEST -> Api.getApiService().getNewestData(mPage)
            else -> {
                val paramsMap = HashMap<String, Any>()
                paramsMap["page"] = mPage
                // Only TYPE_PURE gets the first tag; TYPE_BEAUTY and any other unmatched type get
                // the second.
                paramsMap["tag"] = if (mType == TYPE_PURE) "清纯" else "高颜值"
                Api.getApiService().getRecommendData(paramsMap)
            }
        }

        Api.getBaseModel().subscribe(mActivity,observable,object :ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>>{
            override fun onNext(t: BaseResponse<BasePageResponse<AnchorInfo>>) {
                // The spinner is found through view with a safe call, so a reply that arrives
                // after the view is gone does nothing here.
                view?.findViewById<SwipeRefreshLayout>(R.id.refresh_concern)?.isRefreshing = false
                if (t.isOk() && t.data != null) {
                    // For example, a pull-to-refresh reply with mPage 1 replaces the list, while a
                    // reply for page 3 is appended below pages 1 and 2.
                    if (mPage == 1) {
                        mConcernAdapter.setNewData(t.data!!.records)
                    } else {
                        mConcernAdapter.addData(t.data!!.records)
                    }
                    // Re-arms the load-more listener so reaching the end again requests the next
                    // page. An empty later page ends paging.
                    if (mPage > 1 && t.data!!.records.isNullOrEmpty()) {
                        mConcernAdapter.loadMoreEnd()
                    } else {
                        mConcernAdapter.loadMoreComplete()
                    }
                } else {
                    // A reply that is not ok or has no data ends load-more, passing true to
                    // loadMoreEnd.
                    mConcernAdapter.loadMoreEnd(true)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                view?.findViewById<SwipeRefreshLayout>(R.id.refresh_concern)?.isRefreshing = false
                // Only later pages roll back: if page 3 fails, mPage returns to 2 so the next
                // load-more asks for page 3 again. A failed first page leaves mPage at 1 and the
                // list unchanged.
                if (mPage > 1) {
                    mPage--
                    mConcernAdapter.loadMoreFail()
                }
            }
        })
    }

    /**
     * Inflates the same layout as the feed but does no setup in init.
     */
    class EmptyFragment : BaseFragment() {
        override fun getLayoutId(): Int {
            return R.layout.fragment_concern
        }

        override fun init() {

        }
    }

    /**
     * Binds one AnchorInfo to a card: name colour, age, cover, online status badge and level icon.
     */
    inner class ConcernAdapter : BaseQuickAdapter<AnchorInfo, BaseViewHolder>(R.layout.item_anchor_layout) {

        override fun convert(helper: BaseViewHolder, item: AnchorInfo?) {
            // The item is asserted non-null, so a null item throws here.
            helper.setText(R.id.tv_username, item!!.nick_name)
            // The name turns red when UserDao.nickNameRed accepts the item's vip value, and is
            // white otherwise.
            if (UserDao.nickNameRed(item.vip?.value))
                helper.setTextColor(R.id.tv_username, mContext.resources.getColor(R.color.red_stroke))//账号颜色
            else
                helper.setTextColor(R.id.tv_username, mContext.resources.getColor(R.color.color_white))
            helper.setText(R.id.tv_age, item.age.toString())
            ImageLoaderUtil.loadImgWithPlaceholderWithError(mContext, helper.getView(R.id.img_cover), item.avatar, item.gender.value, item.id)
            // Which setting applies depends on the viewer's gender; when it is off, the status
            // view is hidden. This branch only ever hides the view.
            val isOpenPrivate = if (UserDao.isGirl()) UserDao.showMaleOnlineStatus else UserDao.showFemaleOnlineStatus
            if (!isOpenPrivate) {
                helper.setVisible(R.id.tv_status, false)
            }

            // VIP viewers see vstatus and everyone else sees status; the chosen value supplies
            // both the badge text and its background.
            val value = if (UserDao.isVip()) item.vstatus else item.status

            helper.setText(R.id.tv_status, value.text)
            // Status codes 0, 3, 5 and 10 each select a badge; any other code uses the same badge
            // as 0.
            when (value.value) {
                0 -> helper.setBackgroundRes(R.id.tv_status, R.drawable.shape_on_online_status)

                3 -> helper.setBackgroundRes(R.id.tv_status, R.drawable.shape_invisible_status)

                5 -> helper.setBackgroundRes(R.id.tv_status, R.drawable.shape_call_status)

                10 -> helper.setBackgroundRes(R.id.tv_status, R.drawable.shape_online_status)

                else -> helper.setBackgroundRes(R.id.tv_status, R.drawable.shape_on_online_status)
            }
            // The gender check decides which icon fills img_glamour: glamour for girls, rich
            // otherwise. An empty icon clears the view.
            if (UserDao.isGirlByGender(item.gender.value)) {
                if (item.stats.glamour.icon.isNotEmpty()) {
                    ImageLoaderUtil.loadImg(mContext, helper.getView(R.id.img_glamour), item.stats.glamour.icon)
                } else {
                    helper.setImageDrawable(R.id.img_glamour, null)
                }
            } else {
                if (item.stats.rich.icon.isNotEmpty()) {
                    ImageLoaderUtil.loadImg(mContext, helper.getView(R.id.img_glamour), item.stats.rich.icon)
                } else {
                    helper.setImageDrawable(R.id.img_glamour, null)
                }
            }
            // The age label's style is set from the item's gender value.
            UserConfig.setGenderStyle(helper.getView(R.id.tv_age), item.gender.value)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshFollowData(event: EventRefreshFollow) {
        // Only the follow feed reacts: it shows the spinner and reloads from page 1.
        if (mType == TYPE_CONCERN) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_concern)?.isRefreshing = true
            mPage = 1
            loadConcernData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventScrollTop(event: EventScrollTop) {
        // Handled only for index 0 and only while this fragment is visible to the user; if
        // scrollToTop returns true, the feed is also refreshed.
        if (event.index == 0) {
            if (userVisibleHint) {
                if (scrollToTop(mFirstVisibleItemPosition, recycler_concern)) {
                    onRefresh()
                }
            }
        }
    }

    override fun onRefresh() {
        // Resetting to page 1 makes the reply replace the list and lets loadMoreComplete re-arm
        // paging.
        mPage = 1
        refresh_concern?.isRefreshing = true
        loadConcernData()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_concern
    }

    override fun useEventBus(): Boolean {
        return true
    }
}
