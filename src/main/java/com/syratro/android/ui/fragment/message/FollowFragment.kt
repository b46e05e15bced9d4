/*
 * Shows the signed-in user's followed accounts and a list of recommended accounts in one screen,
 * each filled from a paged server request. initView wires both RecyclerViews and their click
 * handlers, then fires the first followed-list and recommended-list loads. Follow and unfollow
 * taps call the server and then either flip the row's followed flag in place (followed list) or
 * drop the row and reload the followed list from page 1 (recommended list). mFollowPage is shared
 * state: the view-all button, the EventBus refresh and the follow/unfollow callbacks all set it
 * before calling loadFollowData, which reads it to choose between replacing and appending rows.
 */
package com.syratro.android.ui.fragment.message

import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BasePageResponse
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.event.EventRefreshFollow
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.manager.MessageManager
import com.syratro.android.model.api.Api
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.adapter.message.FollowAdapter
import com.syratro.android.ui.adapter.message.RecommendFollowAdapter
import com.syratro.android.ui.view.EmptyView
import com.syratro.android.utils.logd
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import com.tencent.imsdk.friendship.TIMFriendResult
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import android.view.View
import java.util.HashMap

/**
 * Handles clicks itself so the view-all button can advance the followed-list page.
 */
class FollowFragment : BaseFragment(), View.OnClickListener {
    private lateinit var mFollowAdapter: FollowAdapter
    private lateinit var mRecommendFollowAdapter: RecommendFollowAdapter
    /**
     * Current followed-list page, starting at 1; page 1 replaces the adapter's rows, any higher
     * page appends them. It is public, so code outside this class can set it before calling
     * loadFollowData.
     */
    var mFollowPage = 1
    /**
     * Sent as the recommended-list page; the code here never changes it from 1.
     */
    private var mRecommendPage = 1
    override fun init() {
        initView()
    }


    private fun initView() {
        requireView().findViewById<FrameLayout>(R.id.fl_view_all_follow).setOnClickListener(this)
        mFollowAdapter = FollowAdapter().apply {
            openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        }
        // Change animations are turned off so notifyItemChanged after a follow toggle redraws the
        // row without a cross-fade.
        requireView().findViewById<RecyclerView>(R.id.recycler_follow).layoutManager = LinearLayoutManager(mActivity)
        (requireView().findViewById<RecyclerView>(R.id.recycler_follow).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mFollowAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycler_follow))
        val emptyView = EmptyView(mActivity)
        emptyView.setEmptyImg(R.mipmap.no_data)
        emptyView.setEmptyText("你还没有关注的人")
        emptyView.setEmptySubText("快去寻找你喜欢的人吧")
        // The empty view is set on the followed adapter only, so an empty followed list shows the
        // placeholder while the recommended list simply hides.
        mFollowAdapter.setEmptyView(emptyView)
        requireView().findViewById<RecyclerView>(R.id.recycler_follow).adapter = mFollowAdapter


        requireView().findViewById<RecyclerView>(R.id.recycler_recommend_follow).layoutManager = LinearLayoutManager(mActivity)
        (requireView().findViewById<RecyclerView>(R.id.recycler_recommend_follow).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mRecommendFollowAdapter = RecommendFollowAdapter().apply {
            openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_recommend_follow).adapter = mRecommendFollowAdapter

        // Both loads run in parallel; their callbacks may arrive in either order and touch
        // separate views.
        loadFollowData()
        loadRecommendFollow()

        // The type argument 0 passed from this handler tells follow/unfollow that the row belongs
        // to the followed list.
        mFollowAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mFollowAdapter.data[position]
            when (view.id) {
                R.id.cl_friends_container -> {
                    PersonCenterActivity.actionPersonCenter(mActivity,item.id)
                }
                R.id.tv_followed_state -> {
                    if (item.isIs_followed)
                        unfollow(item.id, position, item, 0)
                    else
                        follow(item.id, position, item, 0)

                }
            }

        }

        // Rows here pass type 1, so a successful follow or unfollow removes the row rather than
        // toggling it.
        mRecommendFollowAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mRecommendFollowAdapter.data[position]
            when (view.id) {
                R.id.cl_friends_container -> {
                    PersonCenterActivity.actionPersonCenter(mActivity,item.id)
                }
                R.id.tv_followed_state -> {
                    if (item.isIs_followed)
                        unfollow(item.id, position, item, 1)
                    else
                        follow(item.id, position, item, 1)
                }
            }
        }

    }

    /**
     * 关注
     */
    private fun follow(userId: Int, position: Int, data: AnchorInfo, type: Int) {
        // The request is subscribed through the base model with the host activity; only onNext
        // reacts, and onError leaves the UI unchanged.
        Api.getBaseModel().subscribe(
                this@FollowFragment.mActivity,
                Api.getApiService().follow(userId.toString()), object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(t: BaseResponse<Any>?) {
                if (t?.isOk() == true) {
                    // Any non-zero type is treated as the recommended list.
                    if (type != 0) {
                        mRecommendFollowAdapter.remove(position)
                        if (mRecommendFollowAdapter.data.isEmpty()) {
                            requireView().findViewById<TextView>(R.id.tv_recommend_title).visibility = View.GONE
                        }

                        // Resetting to page 1 makes loadFollowData replace the followed rows, so
                        // the newly followed account shows up there.
                        mFollowPage = 1
                        loadFollowData()
                    } else {
                        // The AnchorInfo in the adapter is mutated directly, then only that
                        // position is rebound.
                        data.isIs_followed = !data.isIs_followed
                        mFollowAdapter.notifyItemChanged(position)
                        // Only follows from the followed list also add the user as a friend
                        // through MessageManager; the callback just logs the result.
                        MessageManager.addFriend(userId){ result: TIMFriendResult? ->
                            logd("FollowFragment", "添加好友成功，$userId, ${result?.resultCode}, ${result?.resultInfo}");
                        }
                    }
                } else {
                    // A failed response shows the server's message, which may be null.
                    showMessage(t?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {

            }
        })
    }

    /**
     * 取关
     */
    private fun unfollow(userId: Int, position: Int, data: AnchorInfo, type: Int) {
        Api.getBaseModel().subscribe(
                this@FollowFragment.mActivity,
                Api.getApiService().unfollow(userId), object : ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(t: BaseResponse<Any>?) {
                if (t?.isOk() == true) {
                    // Mirrors follow: removing the row from the recommended list and reloading the
                    // followed list from page 1.
                    if (type != 0) {//说明取关的是推荐关注
                        mRecommendFollowAdapter.remove(position)
                        if (mRecommendFollowAdapter.data.isEmpty()) {
                            requireView().findViewById<TextView>(R.id.tv_recommend_title).visibility = View.GONE
                        }
                        mFollowPage = 1
                        loadFollowData()
                    } else {//正常情况下取关
                        // Toggling keeps the row visible with its button flipped, so the user can
                        // re-follow without a reload.
                        data.isIs_followed = !data.isIs_followed
                        mFollowAdapter.notifyItemChanged(position)
                    }
                } else {
                    showMessage(t?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {

            }
        })
    }

    /**
     * Loads the page held in mFollowPage. Callers set the page first: 1 to reset, or one higher to
     * append. Views are looked up with view?. so nothing is touched if the fragment's view is
     * gone.
     */
    fun loadFollowData() {
        Api.getBaseModel().subscribe(
                this@FollowFragment.mActivity,
                Api.getApiService().getConcernData(mFollowPage),
                object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>> {
                    override fun onNext(t: BaseResponse<BasePageResponse<AnchorInfo>>?) {
                        // Success needs both an OK status and a non-null page body; anything else
                        // takes the empty branch below.
                        if (t?.isOk() == true && t.data != null) {
                            // The total count is shown only when this page has records; an empty
                            // page leaves the label as it was.
                            if (t.data?.records?.isNotEmpty() == true) {
                                view?.findViewById<TextView>(R.id.tv_follow_person_num)?.visibility = View.VISIBLE
                                view?.findViewById<TextView>(R.id.tv_follow_person_num)?.text = HtmlCompat.fromHtml("您一共关注了<font color='#F54533'>${t.data?.total_records}</font>人", HtmlCompat.FROM_HTML_MODE_LEGACY)
                            }

                            t.data?.let {
                                // The view-all button doubles as a load-more control, shown only
                                // while the server reports more pages.
                                if (!it.isHas_more) {
                                    view?.findViewById<FrameLayout>(R.id.fl_view_all_follow)?.visibility = View.GONE
                                } else {
                                    view?.findViewById<FrameLayout>(R.id.fl_view_all_follow)?.visibility = View.VISIBLE
                                }
                            }
                            if (mFollowPage == 1) {
                                mFollowAdapter.setNewData(t.data?.records)
                            } else {
                                // Later pages append; records is force-unwrapped here, so a null
                                // records list on a page above 1 throws.
                                mFollowAdapter.addData(t.data?.records!!)
                            }
                            mFollowAdapter.loadMoreComplete()
                        } else {
                            // A failed or empty page 1 clears the list and hides the count; on
                            // later pages the rows already shown stay.
                            if (mFollowPage == 1) {
                                mFollowAdapter.setNewData(arrayListOf())
                                view?.findViewById<TextView>(R.id.tv_follow_person_num)?.visibility = View.GONE
                            }
                            // Marks loading as finished either way and hides the view-all button
                            // so no further page is requested.
                            mFollowAdapter.loadMoreEnd(true)
                            view?.findViewById<FrameLayout>(R.id.fl_view_all_follow)?.visibility = View.GONE
                        }
                    }

                    // Undoes the page increment from the view-all click, e.g. page 2 fails and
                    // mFollowPage returns to 1, so the next tap asks for page 2 again.
                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        if (mFollowPage > 1) {
                            mFollowPage--
                        }
                    }

                })
    }


    private fun loadRecommendFollow() {

        // exclude_follow asks the server to leave out accounts already followed.
        val map = HashMap<String, Any>().apply {
            this["page"] = mRecommendPage
            this["exclude_follow"] = true
        }
        Api.getBaseModel().subscribe(
                this@FollowFragment.mActivity,
                Api.getApiService().getRecommendData(map), object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>> {
            override fun onNext(t: BaseResponse<BasePageResponse<AnchorInfo>>) {
                // onNext here takes a non-null response, unlike the other listeners.
                if (t.isOk() && t.data != null) {

                    if (mRecommendPage == 1) {
                        mRecommendFollowAdapter.setNewData(t.data?.records)
                    } else {
                        mRecommendFollowAdapter.addData(t.data?.records!!)
                    }
                    mRecommendFollowAdapter.loadMoreComplete()
                } else {
                    // A failed response clears the recommended rows; the check below then hides
                    // the section when on page 1.
                    mRecommendFollowAdapter.setNewData(arrayListOf())
                }
                // A null body or empty records on page 1 hides both the title and the list, so an
                // empty section takes no space.
                if (t.data == null || t.data?.records?.isEmpty() == true) {
                    if (mRecommendPage == 1) {

                        requireView().findViewById<TextView>(R.id.tv_recommend_title).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.recycler_recommend_follow).visibility = View.GONE
                    }
                    // loadMoreEnd(true) is called on every path, so the recommended list never
                    // offers a further page.
                    mRecommendFollowAdapter.loadMoreEnd(true)
                    return
                }
                mRecommendFollowAdapter.loadMoreEnd(true)
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {

            }
        })
    }

    /**
     * Delivered on the main thread, so it can update adapters directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshFollowData(event: EventRefreshFollow){
        // Only a true refresh flag resets to page 1 and reloads; false is ignored.
        if (event.refresh){
            mFollowPage = 1
            loadFollowData()
        }
    }
    /**
     * Only the view-all button is handled; other ids do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_view_all_follow -> {
                // The increment happens before the request; loadFollowData's onError steps it back
                // on failure.
                mFollowPage++
                loadFollowData()
            }
        }
    }

    /**
     * Layout that must contain every view id looked up in this class.
     */
    override fun getLayoutId(): Int = R.layout.fragment_follow

    /**
     * Opts this fragment into the EventBus; refreshFollowData is the only subscriber method here.
     */
    override fun useEventBus(): Boolean = true
}
