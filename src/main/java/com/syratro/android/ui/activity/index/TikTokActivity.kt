/*
 * Shows one user's videos as a vertical, full-screen pager that plays only the selected page. The
 * AnchorInfo from the intent becomes the first page, and paged requests for the same user id
 * append more pages. A single VideoView is detached and re-attached into whichever page becomes
 * selected, while PreloadManager preloading is paused during scrolling and resumed when the pager
 * is idle. Horizontal swipes either close the screen or open the person center, and the buttons
 * act on the user of the current page. initView must set up the adapter before loading, and the
 * first play is posted so that the pager's child views exist.
 */
package com.syratro.android.ui.activity.index

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.billy.android.swipe.SmartSwipe
import com.billy.android.swipe.SmartSwipeWrapper
import com.billy.android.swipe.SwipeConsumer
import com.billy.android.swipe.consumer.BezierBackConsumer
import com.billy.android.swipe.listener.SimpleSwipeListener
import com.dueeeke.videoplayer.ijk.IjkPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.manager.CallManager
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.chat.ChatActivity
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.adapter.TiktokAdapter
import com.syratro.android.ui.popup.TalkTypePopup
import com.syratro.android.ui.popup.showPopup
import com.syratro.android.ui.view.VerticalViewPager
import com.syratro.android.ui.widget.player.TikTokController
import com.syratro.android.ui.widget.player.TikTokRenderViewFactory
import com.syratro.android.ui.widget.player.VideoUtils
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.cache.PreloadManager
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCenterToast
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.utils.ToastUtil

class TikTokActivity : BaseActivity(), View.OnClickListener {
    override fun getTranslucentStatus(): Boolean = true
    private lateinit var mTiktokAdapter: TiktokAdapter
    private lateinit var mPreloadManager: PreloadManager
    private lateinit var mController: TikTokController
    /**
     * Stays -1 until startPlay finds a page, so readers clamp it to 0.
     */
    private var mCurPos: Int = -1
    /**
     * One player serves every page; startPlay moves it between page containers instead of creating
     * new ones.
     */
    private var mVideoView: VideoView<IjkPlayer>? = null
    /**
     * Incremented before each request, so the first request asks for page 1.
     */
    private var mPage = 0
    private var mUserId = 0

    override fun initView() {
        findViewById<LinearLayout>(R.id.ll_center_chatup).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_center_chat).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_center_conversation).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close_window).setOnClickListener(this)

        initViewPager()
        initVideoView()
        // With loadMore true, two requests run back to back: page 1, and then page 2 if page 1
        // succeeds.
        loadUserVideo(true)
        // Posted so the pager has laid out its children; startPlay only scans attached children
        // and would find no page before layout.
        findViewById<VerticalViewPager>(R.id.tiktok_view_pager)?.post { startPlay(0) }
        //滑动返回
        SmartSwipe.wrap(this)
                .addConsumer(BezierBackConsumer())
                .enableHorizontal()
                .addListener(object : SimpleSwipeListener() {
                    override fun onSwipeOpened(wrapper: SmartSwipeWrapper, consumer: SwipeConsumer, direction: Int) {
                        when (direction) {
                            1 -> finish()
                            2 -> {
                                // The index is clamped because mCurPos is -1 until a video has
                                // started.
                                val anchorInfo = mTiktokAdapter.getData()[mCurPos.coerceAtLeast(0)]
                                PersonCenterActivity.actionPersonCenter(this@TikTokActivity, anchorInfo.id)
                            }
                        }
                    }
                })


        findViewById<VerticalViewPager>(R.id.tiktok_view_pager).setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            private var mIsReverseScroll = false
            // Set to the pager's item when a drag begins; scroll positions are compared with it.
            private var mCurItem = -1
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                //如果是正在播放的则忽略
                if (position == mCurItem) {
                    return
                }
                //position大于当前位置表示正在向上滑动，否则表示正在向下滑动
                mIsReverseScroll = position < mCurItem
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                //如果是正在播放的则忽略，否则释放之前的VideoView开始新的播放
                if (position == mCurPos) {
                    return
                }
                startPlay(position)
                //如果是反向滚动，则不预加载
                if (!mIsReverseScroll) {
                    // Each forward selection fetches up to two more pages, so the list keeps
                    // growing ahead of the viewer.
                    loadUserVideo(true)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mCurItem = findViewById<VerticalViewPager>(R.id.tiktok_view_pager).currentItem
                }
                // Preloading follows the playing position and scroll direction, and runs only
                // while the pager is not dragging or settling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll)
                } else {
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll)
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tiktok
    }

    override fun getPageName(): String {
        return getKtString(R.string.tik_tok)
    }

    private fun initVideoView() {
        mVideoView = VideoView(this)
        mVideoView?.let {
            it.setLooping(true)
            it.setRenderViewFactory(TikTokRenderViewFactory.create())
            mController = TikTokController(this)
            mController.setEnableOrientation(false)
            it.setVideoController(mController)
        }
        mPreloadManager = PreloadManager.getInstance(this)
    }

    private fun initViewPager() {
        // Keeping four pages on each side attached lets startPlay find the selected page among the
        // pager's children.
        findViewById<VerticalViewPager>(R.id.tiktok_view_pager).setOffscreenPageLimit(4)
        mTiktokAdapter = TiktokAdapter()
        // Throws if the extra is missing; actionTiktokVideo is the entry that supplies it.
        val anchorInfo = intent.getParcelableExtra<AnchorInfo>(EXTRA_VIDEO_DATA)!!
        // Every later page is fetched for this same user.
        mUserId = anchorInfo.id
        mTiktokAdapter.addData(anchorInfo)
        findViewById<VerticalViewPager>(R.id.tiktok_view_pager).adapter = mTiktokAdapter
        //去掉滑动到底部时的水波纹效果
        findViewById<VerticalViewPager>(R.id.tiktok_view_pager).overScrollMode = View.OVER_SCROLL_NEVER
    }

    private fun startPlay(position: Int) {
        val count: Int = findViewById<VerticalViewPager>(R.id.tiktok_view_pager).childCount
        for (i in 0 until count) {
            val childAt = findViewById<VerticalViewPager>(R.id.tiktok_view_pager).getChildAt(i)
            // Each page view carries its ViewHolder as a tag, and mPosition tells which adapter
            // item it shows.
            val viewHolder = childAt.tag as TiktokAdapter.ViewHolder
            if (viewHolder.mPosition == position) {
                // The player is released and removed from its old parent first, because a view can
                // have only one parent.
                mVideoView?.release()
                VideoUtils.removeViewFormParent(mVideoView)
                val anchorInfo = mTiktokAdapter.getData()[position]
                // Only the first video of the user's gallery is played, through the address
                // returned by the preload manager.
                val playUrl = mPreloadManager.getPlayUrl(anchorInfo.gallery.video[0].url)
                mVideoView?.setUrl(playUrl)
                mController.addControlComponent(viewHolder.mTikTokView, true)
                // Index 0 puts the video beneath the page's other children.
                viewHolder.mPlayerContainer.addView(mVideoView, 0)
                mVideoView?.start()
                // Updated only when a matching child is found; otherwise the previous position is
                // kept.
                mCurPos = position
            }
        }
    }

    /**
     * 获取用户视频
     */
    private fun loadUserVideo(loadMore: Boolean) {
        // The counter advances before the request, so a page that fails is not requested again by
        // later calls.
        mPage++
        val map = HashMap<String, Any>()
        map["user_id"] = mUserId
        map["page"] = mPage
        Api.getBaseModel().subscribe(this, Api.getApiService().loadUserVideoFeed(map), object : ObserverResponseListener<BaseResponse<AnchorInfo>> {
            override fun onNext(t: BaseResponse<AnchorInfo>) {
                val data = t.data
                // Each response carries one AnchorInfo, which becomes one more page in the
                // adapter.
                if (t.isOk() && data != null) {
                    mTiktokAdapter.addData(data)
                    if (loadMore) {
                        // The follow-up call passes false, which stops the chain after one extra
                        // page.
                        loadUserVideo(false)
                    }
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                showMessage(e?.localizedMessage)
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Pause, resume and release all act on the single shared player.
        mVideoView?.pause()
    }

    override fun onResume() {
        super.onResume()
        mVideoView?.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mVideoView?.release()
    }

    override fun onBackPressed() {
        mVideoView?.let {
            // A true result means the player handled the press itself, so the activity stays open.
            if (!it.onBackPressed()) {
                super.onBackPressed()
            }
        } ?: kotlin.run {
            // Without a player the default back handling runs.
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // Read before the id check; before the first video plays, the first page is used.
        val anchorInfo = mTiktokAdapter.getData()[mCurPos.coerceAtLeast(0)]
        when (v?.id) {
            R.id.iv_close_window -> finish()
            R.id.iv_center_chat -> {
                //与他私聊
                if (!UserDao.isCustomerService()) {
                    val gender = anchorInfo.gender?.value
                    val loginUserInfo = UserDao.loginUserInfo()
                    // Two missing genders also compare equal, so that case is blocked too.
                    if (gender == loginUserInfo?.gender) {
                        showCenterToast(getString(R.string.sorry_homosexual_cant_message))
                        return
                    }
                }
                //与他私聊
                val chatInfo = ChatInfo()
                chatInfo.type = TIMConversationType.C2C.value()
                if (!TextUtils.isEmpty(anchorInfo.nick_name)) {
                    chatInfo.chatName = anchorInfo.nick_name
                } else {
                    // An empty or null nickname falls back to a generic label.
                    chatInfo.chatName = getString(R.string.string_unknown)
                }
                // The IM id is derived from the numeric user id, which is kept separately in
                // userId.
                chatInfo.id = UserDao.getUserImIdById(anchorInfo.id)
                chatInfo.userId = anchorInfo.id
                ChatActivity.actionChat(this@TikTokActivity, chatInfo)
            }
            R.id.iv_center_conversation -> {  //发起会话
                // The popup hands back the chosen call type, and the call goes to the user of the
                // current page.
                TalkTypePopup(this@TikTokActivity, anchorInfo.id) { callType ->
                    CallManager.call(this@TikTokActivity, anchorInfo.id, callType)
                }.showPopup(this@TikTokActivity)
            }
            R.id.ll_center_chatup ->
                Api.getBaseModel().subscribe(this, Api.getApiService().chatUp(anchorInfo.id), object : ObserverResponseListener<BaseResponse<Any>> {
                    override fun onNext(t: BaseResponse<Any>?) {
                        // A response code of 0 counts as success; any other code shows the
                        // server's message, and a null response shows an empty message.
                        if (t?.code == 0) {
                            ToastUtil.toastShortMessage(getString(R.string.strike_up_success))
                        } else {
                            ToastUtil.toastShortMessage(t?.message)
                        }
                    }

                    // Request errors are ignored here, with no toast.
                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    }
                }, true, false)
        }
    }

    companion object {
        private const val EXTRA_VIDEO_DATA = "extra_video_data"
        /**
         * This is the launch path that stores the AnchorInfo that initViewPager requires.
         */
        fun actionTiktokVideo(activity: Context, data: AnchorInfo) {
            val intent = Intent(activity, TikTokActivity::class.java)
            intent.putExtra(EXTRA_VIDEO_DATA, data)
            activity.startActivity(intent)
        }
    }
}
