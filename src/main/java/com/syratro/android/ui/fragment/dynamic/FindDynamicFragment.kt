/*
 * Shows a paged, swipe-refreshable feed of posts. The type argument picks one of three feeds:
 * posts from followed users, one user's posts, or a discovery feed. init builds the views and then
 * calls loadData, which dispatches on that type. Refresh resets mPage to 1 and load-more
 * increments it; both then call loadData again, so every loader reads the shared mPage to decide
 * whether to replace or append the adapter data. One VideoView is moved into whichever row is
 * playing, mCurPos tracks that row, and the player is released on scroll-off, pause, hide, refresh
 * and destroy. When the followed feed's first page comes back empty, a list of recommended users
 * is shown, and its follow buttons reload the feed.
 */
package com.syratro.android.ui.fragment.dynamic

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videocontroller.component.GestureView
import com.dueeeke.videocontroller.component.TitleView
import com.dueeeke.videoplayer.ijk.IjkPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.player.VideoViewManager
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BasePageResponse
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.ItemBean
import com.syratro.android.entity.dynamic.DynamicRecordsInfo
import com.syratro.android.entity.event.EventScrollTop
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.manager.MessageManager
import com.syratro.android.model.api.Api
import com.syratro.android.ui.activity.mine.ComplaintActivity
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.adapter.dynamic.DynamicAdapter
import com.syratro.android.ui.adapter.message.RecommendFollowAdapter
import com.syratro.android.ui.popup.DeleteDynamicDialog
import com.syratro.android.ui.popup.showPopup
import com.syratro.android.ui.view.EmptyView
import com.syratro.android.ui.widget.player.PortraitWhenFullScreenController
import com.syratro.android.ui.widget.player.VideoUtils
import com.syratro.android.utils.AnimationUtils
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.autoPlayVideo
import com.syratro.android.utils.logd
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.scrollToTop
import com.tencent.imsdk.friendship.TIMFriendResult

import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_find_dynamic.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

//我的动态,我关注的人发布的动态
class FindDynamicFragment : BaseFragment() {
    /**
     * Current 1-based page of the post feed. It is reset to 1 on refresh and scroll-to-top,
     * incremented by load-more, and stepped back by followDynamic when a later page fails.
     */
    private var mPage = 1

    /**
     * Page of the recommended-users list. Nothing here changes it from 1, so every recommendation
     * load replaces that list.
     */
    private var mRecommendPage = 1

    /**
     * Adapter positions of the row hosting the video, with -1 meaning none. startPlay sets
     * mCurPos; the idle listener copies it into mLastPos before clearing it.
     */
    private var mLastPos = -1
    private var mCurPos = -1

    /**
     * Set once initView has created the adapter. setUserVisibleHint can run before views exist, so
     * it touches the lateinit adapter only after this is true.
     */
    private var hasInit = false

    /**
     * Created only for TYPE_FOLLOWED and null for the other types, hence the safe calls.
     */
    private var mRecommendFollowAdapter: RecommendFollowAdapter? = null

    private lateinit var mLayoutManager: LinearLayoutManager
    private lateinit var mFollowLayoutManager: LinearLayoutManager

    /**
     * First visible row at the last scroll stop, handed to scrollToTop when a scroll-to-top event
     * arrives.
     */
    private var mFirstVisibleItemPosition = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_find_dynamic
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * The user id is read first because loadPersonDynamic sends mUserId. initView must run before
     * loadData, since every loader writes into mDynamicAdapter.
     */
    override fun init() {
        arguments?.getInt(EXTRA_USERID)?.let {
            mUserId = it
        }

        initView()
        loadData()
    }


    /**
     * Any type other than TYPE_FOLLOWED or TYPE_USER goes to the discovery feed. That includes
     * TYPE_FIND, TYPE_NEWS and a missing argument, for which getInt gives 0. This runs again on
     * refresh, load-more, scroll-to-top and after follow changes, and for TYPE_FOLLOWED it builds
     * a new RecommendFollowAdapter on every call.
     */
    private fun loadData() {
        when (arguments?.getInt(EXTRA_TYPE)) {
            TYPE_FOLLOWED -> {
                mRecommendFollowAdapter = RecommendFollowAdapter()
                mRecommendFollowAdapter?.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
                // Tapping the row container opens that user's profile. The follow-state button
                // follows or unfollows depending on the row's current isIs_followed flag.
                mRecommendFollowAdapter?.setOnItemChildClickListener { adapter, view, position ->
                    val data = adapter.data[position] as? AnchorInfo
                    when (view.id) {
                        R.id.cl_friends_container -> {
                            data?.let {
                                PersonCenterActivity.actionPersonCenter(mActivity, it.id)
                            }
                        }
                        R.id.tv_followed_state -> {
                            if (data?.isIs_followed!!) {
                                unfollow(data.id, position, data, 1)
                            } else {
                                follow(data.id, position, data, 1)
                            }
                        }
                    }
                }
                followDynamic()
            }
            TYPE_USER -> {
                // The recommendation header and list belong to the followed feed only, so the
                // other types hide them.
                tv1.visibility = View.GONE
                recycler_find_follow.visibility = View.GONE
                loadPersonDynamic()
            }
            else -> {
                tv1.visibility = View.GONE
                recycler_find_follow.visibility = View.GONE
                discoveryDynamic()
            }
        }
    }

    /**
     * Sends a follow request for userId. On success it also adds the same user as a friend through
     * MessageManager, then reloads through loadData at the current mPage.
     */
    private fun follow(userId: Int, position: Int, data: AnchorInfo, type: Int) {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().follow(userId.toString()), object :
            ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(t: BaseResponse<Any>?) {
                if (t != null && t.isOk()) {
                    // The friend-add result is only logged and does not affect the reload that
                    // follows.
                    MessageManager.addFriend(userId) { result: TIMFriendResult? ->
                        logd(
                            "FindDynamicFragment",
                            "添加好友成功，$mUserId, ${result?.resultCode}, ${result?.resultInfo}"
                        )
                    }
                    loadData()
                } else {
                    // Rejected responses show the server message; network errors reach the empty
                    // onError and are ignored.
                    showMessage(t?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            }
        }, true, false)
    }

    /**
     * Same flow as follow, but it sends unfollow and makes no friend call.
     */
    private fun unfollow(userId: Int, position: Int, data: AnchorInfo, type: Int) {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().unfollow(userId), object :
            ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(t: BaseResponse<Any>?) {
                if (t != null && t.isOk()) {
                    loadData()
                } else {
                    showMessage(t?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            }
        }, true, false)
    }

    /**
     * Loads the followed-users feed for mPage, first putting mDynamicAdapter back on the main list
     * if another adapter was set. A non-empty page replaces the data on page 1 or appends it
     * otherwise, and hides the recommendations. A rejected or empty response ends paging; on page
     * 1 it also clears the feed and shows recommended users instead.
     */
    private fun followDynamic() {
        if (recycler_find_dynamic.adapter !== mDynamicAdapter) recycler_find_dynamic.adapter = mDynamicAdapter
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().loadFollowing(mPage), object :
            ObserverResponseListener<BaseResponse<DynamicRecordsInfo>> {
            override fun onNext(t: BaseResponse<DynamicRecordsInfo>) {
                refresh_dynamic.isRefreshing = false
                if (t.isOk() && t.data != null && t.data.records.isNotEmpty()) {
                    if (mPage == 1) {
                        mDynamicAdapter.setNewData(t.data.records)
                    } else {
                        mDynamicAdapter.addData(t.data.records)
                    }
                    mDynamicAdapter.loadMoreComplete()
                    if (t.data.records.isEmpty()) {
                        mDynamicAdapter.loadMoreEnd(true)
                    }

                    tv1.visibility = View.GONE
                    recycler_find_follow.visibility = View.GONE
                } else {
                    //如果我，没做过任何关注，就显示默认的推荐关注
                    if (mPage == 1) {
                        mDynamicAdapter.setNewData(ArrayList())
                        loadRecommendFollow()
                    }
                    mDynamicAdapter.loadMoreEnd(true)
                }
                // Set after every successful response, so the placeholder text appears whenever
                // the list ends up with no items.
                mDynamicAdapter.emptyView = EmptyView(mActivity).apply { setEmptyText("空空如也") }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                refresh_dynamic.isRefreshing = false
                // On page 1 only the spinner is stopped. A later page steps mPage back so the next
                // load-more retries it: if page 3 fails, mPage returns to 2, and the retry
                // increments it to 3 again.
                if (mPage > 1) {
                    mPage--
                    mDynamicAdapter.loadMoreFail()
                }
            }
        })
    }


    /**
     * Shows the header and the recommendation list, then requests users at mRecommendPage with
     * exclude_follow set. Data replaces the list on page 1 and is appended otherwise; a rejected
     * response clears the list. loadMoreEnd is then called on every success path, so this list
     * never pages further.
     */
    private fun loadRecommendFollow() {
        tv1.visibility = View.VISIBLE
        recycler_find_follow.visibility = View.VISIBLE
        recycler_find_follow.adapter = mRecommendFollowAdapter
        val params: HashMap<String, Any> = HashMap()
        params["page"] = mRecommendPage
        params["exclude_follow"] = true
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().getRecommendData(params), object :
            ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>> {
            override fun onNext(t: BaseResponse<BasePageResponse<AnchorInfo>>) {
                if (t.isOk() && t.data != null) {
                    if (mRecommendPage == 1) {
                        mRecommendFollowAdapter?.setNewData(t.data.records)
                    } else {
                        mRecommendFollowAdapter?.addData(t.data.records)
                    }
                    mRecommendFollowAdapter?.loadMoreComplete()
                } else {
                    mRecommendFollowAdapter?.setNewData(ArrayList())
                }
                if (t.data == null || t.data.records == null || t.data.records.isEmpty()) {
                    if (mRecommendPage == 1) {
                    }
                }
                mRecommendFollowAdapter?.loadMoreEnd(true)
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            }
        })
    }

    /**
     * Loads the discovery feed for mPage, turning null records into an empty list so setNewData
     * and addData always receive a list.
     */
    private fun discoveryDynamic() {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().loadDiscovery(mPage), object :
            ObserverResponseListener<BaseResponse<DynamicRecordsInfo>> {
            override fun onNext(t: BaseResponse<DynamicRecordsInfo>) {
                refresh_dynamic?.isRefreshing = false
                if (t.isOk() && t.data != null) {
                    if (mPage == 1) {
                        mDynamicAdapter.setNewData(t.data.records ?: ArrayList())
                    } else {
                        mDynamicAdapter.addData(t.data.records ?: ArrayList())
                    }
                    // An empty page ends paging; otherwise load-more is re-armed.
                    if (t.data.records.isNullOrEmpty()) {
                        mDynamicAdapter.loadMoreEnd(true)
                    } else {
                        mDynamicAdapter.loadMoreComplete()
                    }
                } else {
                    mDynamicAdapter.loadMoreEnd(true)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                refresh_dynamic.isRefreshing = false
                // Unlike followDynamic, a failure here ends paging and leaves mPage at its
                // advanced value.
                mDynamicAdapter.loadMoreEnd(true)
            }
        })
    }

    /**
     * Id of the user whose posts are shown, 0 when none was given, sent as user_id by
     * loadPersonDynamic.
     */
    private var mUserId = 0

    /**
     * Loads one user's posts for mPage, using the same replace-or-append and end-of-paging rules
     * as discoveryDynamic; errors also end paging.
     */
    private fun loadPersonDynamic() {
        val params: HashMap<String, Any> = HashMap()
        params["user_id"] = mUserId
        params["page"] = mPage
        Api.getBaseModel().subscribe(
            mActivity, Api.getApiService().loadMineDynamic(params), object :
                ObserverResponseListener<BaseResponse<DynamicRecordsInfo>> {
                override fun onNext(t: BaseResponse<DynamicRecordsInfo>) {
                    refresh_dynamic?.isRefreshing = false
                    if (t.isOk() && t.data != null) {
                        if (mPage == 1) {
                            mDynamicAdapter.setNewData(t.data.records)
                        } else {
                            mDynamicAdapter.addData(t.data.records)
                        }
                        if (t.data.records.isNullOrEmpty()) {
                            mDynamicAdapter.loadMoreEnd(true)
                        } else {
                            mDynamicAdapter.loadMoreComplete()
                        }
                    } else {
                        mDynamicAdapter.loadMoreEnd(true)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    refresh_dynamic?.isRefreshing = false
                    mDynamicAdapter.loadMoreEnd(true)
                }
            },
            true,
            false
        )
    }

    /**
     * Sets up the player, both lists and all listeners. The adapter must exist before
     * bindToRecyclerView and before the listeners that read it, and hasInit is set only once it
     * does.
     */
    private fun initView() {
        initVideoView()
        refresh_dynamic.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.colorAccent))
        (recycler_find_dynamic.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mLayoutManager = LinearLayoutManager(mActivity)
        recycler_find_dynamic.layoutManager = mLayoutManager
        mDynamicAdapter = DynamicAdapter(arguments?.getInt(EXTRA_TYPE) == TYPE_FIND).apply {
            openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        };


        (recycler_find_follow.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mFollowLayoutManager = LinearLayoutManager(mActivity)
        recycler_find_follow.layoutManager = mFollowLayoutManager
        mDynamicAdapter =
            DynamicAdapter(arguments?.getInt(EXTRA_TYPE) == TYPE_FIND).apply {
                openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
            }
        // This second DynamicAdapter is the one that every loader, listener and bindToRecyclerView
        // uses.
        recycler_find_dynamic.adapter = mDynamicAdapter
        hasInit = true
        mDynamicAdapter.bindToRecyclerView(recycler_find_dynamic)
        recycler_find_dynamic?.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            // When a row scrolls off, the player is released only if it is that row's
            // video_container child at index 0, where startPlay inserts it. Fullscreen playback is
            // left running even though its row detached.
            override fun onChildViewDetachedFromWindow(view: View) {
                val layout = view.findViewById<FrameLayout>(R.id.video_container)
                val child = layout?.getChildAt(0)
                if (child != null && child == mVideoView && !mVideoView!!.isFullScreen) {
                    releaseVideoView()
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {
            }
        })

        recycler_find_dynamic?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // On scroll stop, it records the first visible row and asks autoPlayVideo for a
                // row to play, where a negative result means none. startPlay returns early for the
                // row already playing, so repeated stops on the same video do not restart it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //滑动停止，寻找是否有视频可播放
                    mFirstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition()
                    val startPosition = autoPlayVideo(
                        recyclerView, mDynamicAdapter.data
                    )
                    if (startPosition >= 0) {
                        startPlay(startPosition)
                    }
                }
            }
        })
        // For the video, fullscreen opens only if startPlay began playback; it returns false when
        // that row is already playing or its view is not laid out. A like tap animates the icon
        // before the request is sent. The avatar opens the profile, and the more button opens a
        // two-item menu.
        mDynamicAdapter.setOnItemChildClickListener { adapter, view, position ->
            val data = mDynamicAdapter.data[position]
            when (view.id) {
                R.id.video_container -> {
                    if (startPlay(position)) {
                        mVideoView?.startFullScreen()
                    }
                }

                R.id.ll_like_container -> {
                    val likeState = view.findViewById<View>(R.id.iv_like_state)
                    AnimationUtils.startMainBottomAnimation(likeState)
                    likeDynamic(data.id)
                }
                R.id.iv_user_avatar -> {
                    data.user?.let {
                        PersonCenterActivity.actionPersonCenter(mActivity, it.id)
                    }
                }
                R.id.iv_dynamic_more->{
                    // The callback index follows the add order: 0 is the first item, which removes
                    // the row from the adapter only, and 1 opens a complaint about the post's
                    // author.
                    val popupList: MutableList<ItemBean> = ArrayList()
                    popupList.add(ItemBean(R.mipmap.icon_unlike_dynamic, "不感兴趣"))
                    popupList.add(ItemBean(R.mipmap.icon_report_dynamic, "投诉"))
                    (
                        DeleteDynamicDialog(mActivity, popupList){ pos ->
                            side@ when (pos) {
                                0 -> { mDynamicAdapter.remove(position)}
                                1 -> {
                                    ComplaintActivity.actionComplaint(mActivity, "Post", data.user.id)
                                }
                            }
                        }).showPopup(
                        mActivity,
                        view
                    )


                }
            }
        }
        // The player is released before reloading so it is not left inside rows that setNewData
        // replaces.
        refresh_dynamic.setOnRefreshListener {
            mPage = 1
            releaseVideoView()
            loadData()
        }
        // mPage is incremented before loadData so the loaders append rather than replace. Each
        // loader handles a failed page itself.
        mDynamicAdapter.setOnLoadMoreListener({
            mPage++
            loadData()
        }, recycler_find_dynamic)
    }

    /**
     * Creates the one looping player reused for every row. Its controller gets title and gesture
     * components and can switch orientation. On STATE_IDLE the player is taken out of its parent,
     * so the next startPlay can insert it into another row.
     */
    private fun initVideoView() {
        mVideoView = VideoView(mActivity)
        mVideoView!!.setLooping(true)
        mController = PortraitWhenFullScreenController(mActivity)
        mController!!.addControlComponent(TitleView(mActivity))
        mController!!.addControlComponent(GestureView(mActivity))
        mController!!.setEnableOrientation(true)
        mVideoView!!.setVideoController(mController)
        mVideoView!!.setOnStateChangeListener(object : VideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                //监听VideoViewManager释放，重置状态
                if (playState == VideoView.STATE_IDLE
                ) {
                    VideoUtils.removeViewFormParent(mVideoView)
                    mLastPos = mCurPos
                    mCurPos = -1
                }
            }
        })
    }

    /**
     * On success it flips the liked flag of the post with this id and moves total_likes one step
     * the same way: an unliked post with 5 likes becomes liked with 6. Looking the post up by id
     * means a reload or removal during the request cannot update the wrong row, and if the post is
     * gone, nothing changes.
     */
    private fun likeDynamic(dynamicId: Int) {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().likeDynamic(dynamicId), object :
            ObserverResponseListener<BaseResponse<Any>> {
            override fun onNext(t: BaseResponse<Any>?) {
                if (t != null && t.isOk()) {
                    val index = mDynamicAdapter.data.indexOfFirst { it.id == dynamicId }
                    if (index < 0) return
                    mDynamicAdapter.data[index].isLiked = !mDynamicAdapter.data[index].isLiked
                    if (mDynamicAdapter.data[index].isLiked)
                        mDynamicAdapter.data[index].total_likes++
                    else {
                        mDynamicAdapter.data[index].total_likes--
                    }
                    mDynamicAdapter.notifyItemChanged(index)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            }
        })
    }

    /**
     * Stops playback whenever the fragment pauses.
     */
    override fun onPause() {
        super.onPause()
        releaseVideoView()
    }

    /**
     * When the fragment becomes hidden after init, all rows are rebound and the player is
     * released.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (hasInit && !isVisibleToUser) {
            mDynamicAdapter.notifyDataSetChanged()
            releaseVideoView()
        }
    }

    override fun onDestroy() {
        releaseVideoView()
        super.onDestroy()
    }

    /**
     * Reacts only to index 1 and only while visible. When scrollToTop returns true, it shows the
     * spinner and reloads from page 1.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventScrollTop(event: EventScrollTop) {
        if (event.index == 1) {
            if (userVisibleHint && scrollToTop(mFirstVisibleItemPosition, recycler_find_dynamic)) {
                refresh_dynamic?.isRefreshing = true
                mPage = 1
                loadData()
            }
        }
    }

    /**
     * EXTRA_TYPE selects the feed in loadData, and whether it equals TYPE_FIND is also passed to
     * DynamicAdapter.
     */
    companion object {
        private const val EXTRA_TYPE = "extra_type"
        const val TYPE_USER = 3
        const val TYPE_FIND = 2
        const val TYPE_FOLLOWED = 1
        const val TYPE_NEWS = 4
        private const val EXTRA_USERID = "extra_userId"

        /**
         * A null userId is stored as 0, the same as the default.
         */
        fun getInstance(type: Int, userId: Int? = 0): FindDynamicFragment {
            return FindDynamicFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_TYPE, type)
                    putInt(EXTRA_USERID, userId ?: 0)
                }
            }
        }
    }

    /**
     * Lateinit, so it must not be read before initView assigns it.
     */
    lateinit var mDynamicAdapter: DynamicAdapter
    var mVideoView: VideoView<IjkPlayer>? = null
    private var mController: StandardVideoController? = null

    /**
     * Clearing mCurPos after release lets startPlay play the same row again.
     */
    private fun releaseVideoView() {
        mVideoView?.release()
        mCurPos = -1
    }

    /**
     * Plays the row's video in the shared player and returns whether playback started. If that row
     * is already current it returns false with no change; otherwise any earlier video is released
     * first.
     */
    fun startPlay(position: Int): Boolean {
        var playStarted = false
        if (mCurPos == position) return false
        if (mCurPos != -1) {
            //之前有播放视频，先释放
            releaseVideoView()
        }
        val data =
            mDynamicAdapter.data[position]
        // Precondition: the post has at least one file, and the first file's URL is played.
        mVideoView?.setUrl(data.files[0].url)
        val itemView = mLayoutManager.findViewByPosition(position)
        // If the row has no laid-out view, this returns false with the URL set but the player
        // attached nowhere and mCurPos unchanged.
        if (itemView == null) return playStarted
        val layout = itemView.findViewById<FrameLayout>(R.id.video_container)
        VideoUtils.removeViewFormParent(mVideoView)
        // Index 0 is the slot that the detach listener checks to decide whether this row owns the
        // player.
        layout.addView(mVideoView, 0)
        VideoViewManager.instance().add(mVideoView, "list")
        playStarted = true
        //设置是否静音
        mVideoView?.setMute(true)
        mVideoView?.start()
        mCurPos = position
        return playStarted
    }
}
