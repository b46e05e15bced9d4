/*
 * Shows one user's posts as a paged list with pull-to-refresh and load-more, and plays their
 * videos in a single shared player that is moved into whichever row is playing. initView builds
 * the adapter and player, wires every listener and requests the first page. When scrolling stops,
 * autoPlayVideo chooses a row and startPlay attaches the player to it. A row with the player that
 * scrolls off screen releases it. mPage is shared by refresh, load-more and the error rollback in
 * loadData, and mCurPos tracks which row holds the player.
 */
package com.syratro.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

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
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.ItemBean
import com.syratro.android.entity.dynamic.DynamicRecordsInfo
import com.syratro.android.model.api.Api
import com.syratro.android.ui.adapter.dynamic.DynamicAdapter
import com.syratro.android.ui.popup.DeleteDynamicDialog
import com.syratro.android.ui.popup.showPopup
import com.syratro.android.ui.view.EmptyView
import com.syratro.android.ui.widget.player.PortraitWhenFullScreenController
import com.syratro.android.ui.widget.player.VideoUtils
import com.syratro.android.utils.AnimationUtils
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.autoPlayVideo
import com.syratro.android.utils.progress.ObserverResponseListener
import kotlinx.android.synthetic.main.activity_my_dynamic.*

class DynamicActivity : BaseActivity() {

    companion object {
        private const val EXTRA_USER_ID = "extra_user_id"

        /**
         * Passes the user id as an extra; loadData reads it back with a default of 0 when it is
         * absent.
         */
        fun actionDynamic(activity: Activity, userId: Int) {
            val intent = Intent(activity, DynamicActivity::class.java).apply {
                putExtra(EXTRA_USER_ID, userId)
            }
            activity.startActivity(intent)
        }
    }

    private var hasInit = false
    // One-based page number. Refresh resets it to 1, load-more raises it before requesting, and a
    // failed load-more lowers it again.
    private var mPage = 1
    private lateinit var mLayoutManager: LinearLayoutManager
    internal lateinit var mDynamicAdapter: DynamicAdapter
    // Adapter position whose video_container holds mVideoView, or -1 when no row does.
    private var mCurPos: Int = -1
    // Receives the old mCurPos when the player goes idle.
    private var mLastPos: Int = -1
    // The one player reused for every row. It is null until initVideoView runs.
    internal var mVideoView: VideoView<IjkPlayer>? = null
    private var mController: StandardVideoController? = null
    override fun getPageName(): String
        = getString(R.string.my_dynamic_page)

    override fun getLayoutId(): Int {
        return R.layout.activity_my_dynamic
    }

    override fun initView() {
        refresh_mine_dynamic.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))
        (recycler_mine_dynamic.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mLayoutManager = LinearLayoutManager(this)
        recycler_mine_dynamic.layoutManager = mLayoutManager
        mDynamicAdapter = DynamicAdapter()
        mDynamicAdapter.openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        recycler_mine_dynamic.adapter = mDynamicAdapter
        loadData()
        hasInit = true
        mDynamicAdapter.bindToRecyclerView(recycler_mine_dynamic)
        mDynamicAdapter.setEmptyView(EmptyView(this))
        initVideoView()
        recycler_mine_dynamic?.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {

            // Only the detached row whose video_container has the shared player as its first child
            // matters. startPlay adds the player at index 0 so this check finds it.
            override fun onChildViewDetachedFromWindow(view: View) {
                val frameLayout: FrameLayout? =
                    view.findViewById(R.id.video_container)
                val childAt: View? = frameLayout?.getChildAt(0)
                if (childAt != null && childAt == mVideoView) {
                    // While in full screen the video must keep playing even if its row leaves the
                    // screen, so nothing is released.
                    if (mVideoView?.isFullScreen == true) {
                        return
                    }
                    releaseVideoView()
                }
            }

            override fun onChildViewAttachedToWindow(view: View) {}
        })
        recycler_mine_dynamic.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The player is chosen only once scrolling settles. autoPlayVideo returns a
                // negative position when no row should play.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val position = autoPlayVideo(recyclerView, mDynamicAdapter.data)
                    if (position >= 0) {
                        startPlay(position)
                    }
                }
            }
        })
        mDynamicAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
            val dynamicInfo = mDynamicAdapter.data[position]
            when (view.id) {

                R.id.ll_like_container -> {
                    val iv_like_state = view.findViewById<View>(R.id.iv_like_state)
                    AnimationUtils.startMainBottomAnimation(iv_like_state)
                    likeDynamic(dynamicInfo.id, view)
                }

                // If this row already holds the player, startPlay returns at once, so the running
                // video simply continues in full screen.
                R.id.video_container -> {
                    mVideoView?.startFullScreen()
                    startPlay(position)
                }

                R.id.iv_dynamic_more -> {
                    val list = arrayListOf<ItemBean>()
                    list.add(ItemBean(R.mipmap.icon_black_delete, getString(R.string.delete)))
                    // The popup callback deletes by id, not by position.
                    DeleteDynamicDialog(this, list) {
                        delDynamic(dynamicInfo.id)
                    }.showPopup(this, view)
                }
                R.id.iv_user_avatar -> {
                    //进入到用户详情页
                    val user = dynamicInfo!!.user
                    PersonCenterActivity.actionPersonCenter(this@DynamicActivity, user.id)
                }
                else -> {
                }
            }
        }
        // Pull-to-refresh starts again from page 1, so loadData replaces the list rather than
        // appending.
        refresh_mine_dynamic.setOnRefreshListener {
            mPage = 1
            loadData()
        }
        // mPage is raised before the request; loadData's onError undoes this on failure.
        mDynamicAdapter.setOnLoadMoreListener({
            mPage++
            loadData()
        }, recycler_mine_dynamic)

    }

    internal fun delDynamic(id:Int){

        Api.getBaseModel()
            .subscribe(
                this,
                Api.getApiService().delDynamic(id),
                object : ObserverResponseListener<BaseResponse<Any>> {
                    override fun onNext(t: BaseResponse<Any>?) {
                        if (t != null && t.isOk()) {
                            // The item is found by its id, as the list may have changed since the
                            // delete popup was opened.
                            val index = mDynamicAdapter.data.indexOfFirst { it.id == id }
                            if (index >= 0) mDynamicAdapter.remove(index)
                        } else {
                            // A failed or null response shows its message, or null when the
                            // response is null.
                            showMessage(t?.message)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                        showMessage(getString(R.string.failed_to_delete_active))
                    }
                }
            )
    }

    internal fun likeDynamic(id: Int, view: View){

        Api.getBaseModel()
            .subscribe(
                this,
                Api.getApiService().likeDynamic(id),
                object : ObserverResponseListener<BaseResponse<Any>> {
                    override fun onNext(t: BaseResponse<Any>?) {
                        // The like flag and count are toggled locally and drawn straight into the
                        // clicked ll_like_container, with no adapter rebind. For example, an
                        // unliked post with total_likes 4 becomes liked with 5, and a second tap
                        // returns it to 4.
                        if (t!=null && t.isOk()){
                            // The post is found by its id, as the list may have changed meanwhile.
                            val index = mDynamicAdapter.data.indexOfFirst { it.id == id }
                            // The post is gone from the list, so there is nothing to update.
                            if (index < 0) return
                            val dynamicInfo = mDynamicAdapter.data[index]
                            dynamicInfo.isLiked = !dynamicInfo.isLiked
                            if (dynamicInfo.isLiked) {
                                view.findViewById<ImageView>(R.id.iv_like_state).setImageResource(R.mipmap.icon_like_heart)
                                view.findViewById<TextView>(R.id.tv_dynamic_like).setTextColor(resources.getColor(
                                    R.color.colorAccent))
                                dynamicInfo.total_likes = dynamicInfo.total_likes + 1
                            } else {
                                view.findViewById<ImageView>(R.id.iv_like_state).setImageResource(R.mipmap.icon_unlike_heart)
                                view.findViewById<TextView>(R.id.tv_dynamic_like).setTextColor(resources.getColor(
                                    R.color.colorCCCCCC))

                                dynamicInfo.total_likes = dynamicInfo.total_likes - 1
                            }
                            view.findViewById<TextView>(R.id.tv_dynamic_like).text =dynamicInfo.total_likes.toString()


                        }else {
                            showMessage(t?.message)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                        showMessage(e?.localizedMessage)
                    }
                })
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        //获取上个页面传来的信息
        val id = intent.getIntExtra(EXTRA_USER_ID, 0)
        // Request parameters are the user id taken from the intent and the current page.
        val currentPage=HashMap<String, Any>()
        currentPage["user_id"] = id
        currentPage["page"] = mPage

        Api.getBaseModel()
            .subscribe(
                this,
                Api.getApiService().loadMineDynamic(currentPage),
                object : ObserverResponseListener<BaseResponse<DynamicRecordsInfo>> {
                    override fun onNext(t: BaseResponse<DynamicRecordsInfo>) {
                        //刷新控件停止下拉
                        refresh_mine_dynamic!!.isRefreshing = false
                        // Page 1 replaces the list and later pages append to it. An empty page, or
                        // a response that is not OK or has no data, ends load-more.
                        if (t.isOk && t.data != null) {
                            if (mPage == 1) {
                                mDynamicAdapter!!.setNewData(t.data!!.records)
                            } else {
                                mDynamicAdapter!!.addData(t.data!!.records)
                            }
                            mDynamicAdapter!!.loadMoreComplete()
                            if (t.data!!.records.isEmpty()) {
                                mDynamicAdapter!!.loadMoreEnd(true)
                            }
                        } else {
                            mDynamicAdapter!!.loadMoreEnd(true)
                        }
                    }

                    // On failure the page counter steps back so a retry asks for the same page.
                    // For example, if page 3 fails, mPage returns to 2 and the next load-more asks
                    // for 3 again. A page-1 failure only stops the refresh spinner.
                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                        refresh_mine_dynamic!!.isRefreshing = false
                        if (mPage > 1) {
                            mPage--
                            mDynamicAdapter.loadMoreFail()
                        }
                        showMessage(e?.localizedMessage)
                    }
                },
                true,false
            )
    }

    /**
     * 暂停时释放资源
     */
    override fun onPause() {
        super.onPause()
        // Releasing on pause also resets mCurPos, so the next settled scroll can start playback
        // again.
        releaseVideoView()
    }

    /**
     * 销毁时释放资源
     */
    override fun onDestroy() {
        // The player is released before the superclass tears the activity down.
        releaseVideoView()
        super.onDestroy()
    }

    private fun initVideoView() {
        mVideoView = VideoView(this)
        // Videos loop, so a playing row keeps its video until it is released.
        mVideoView?.setLooping(true)

        // The controller adds a title bar and gesture handling. setEnableOrientation lets it react
        // to device rotation.
        mController = PortraitWhenFullScreenController(this)
        mController?.addControlComponent(TitleView(this))
        mController?.addControlComponent(GestureView(this))
        mController?.setEnableOrientation(true)

        mVideoView?.setVideoController(mController)
        mVideoView?.setOnStateChangeListener(object : VideoView.SimpleOnStateChangeListener() {
            // At idle, which follows a release, the player is detached from its row. mCurPos moves
            // to mLastPos so no row counts as playing.
            override fun onPlayStateChanged(playState: Int) {
                if (playState == VideoView.STATE_IDLE) {
                    VideoUtils.removeViewFormParent(mVideoView)
                    mLastPos = mCurPos
                    mCurPos = -1
                }
            }
        })
    }

    // mCurPos is cleared here directly, so startPlay's same-position check cannot skip a row whose
    // player was already released.
    private fun releaseVideoView() {
        mVideoView?.release()
        mCurPos = -1
    }

    internal fun startPlay(position: Int) {
        // Asking for the row that is already playing does nothing, which keeps playback running.
        if (mCurPos == position) return
        // Any other row that holds the player releases it before the player moves.
        if (mCurPos != -1) {
            releaseVideoView()
        }
        val bean = mDynamicAdapter.data[position]
        // Only the first file of the post is played.
        mVideoView?.setUrl(bean.files[0].url)

        // findViewByPosition returns null for a row that is not laid out. Playback then does not
        // start and mCurPos stays unchanged.
        val itemView: View? = mLayoutManager.findViewByPosition(position)
        if (itemView != null) {
            VideoUtils.removeViewFormParent(mVideoView)
            // The player is taken from its previous parent first, because a view can have only one
            // parent. It goes in at index 0, beneath the container's other children.
            itemView.findViewById<FrameLayout>(R.id.video_container).addView(mVideoView, 0)

            //开始播放
            VideoViewManager.instance().add(mVideoView, "list")
            mVideoView?.start()
            // The position is recorded only after start, so a row that could not be found is never
            // marked as playing.
            mCurPos = position
        }
    }

}
