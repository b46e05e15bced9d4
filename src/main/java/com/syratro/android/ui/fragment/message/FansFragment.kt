/*
 * Shows the user's fans as a paged list and lets each row open a profile or follow and unfollow
 * that user. init sets up the RecyclerView and adapter, then requests page 1. The adapter's
 * load-more callback raises mPage and calls loadFans again, so mPage is shared by the scroll
 * callback and the response handlers. Follow and unfollow flip a row's isIs_followed flag only
 * after a successful response, redraw that row and post EventRefreshFollow; a successful follow
 * also adds a chat friend through MessageManager.
 */
package com.syratro.android.ui.fragment.message

import androidx.recyclerview.widget.LinearLayoutManager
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
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.adapter.message.FansAdapter
import com.syratro.android.ui.view.EmptyView
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.logd
import com.syratro.android.utils.progress.ObserverResponseListener
import kotlinx.android.synthetic.main.fragment_fans.*
import org.greenrobot.eventbus.EventBus

class FansFragment : BaseFragment() {
    /**
     * Page of the latest request, starting at 1. Load-more raises it before loading, and a failed
     * later page lowers it again, so a retry asks for the same page.
     */
    private var mPage: Int = 1
    private lateinit var mFansAdapter: FansAdapter

    override fun getLayoutId() = R.layout.fragment_fans

    override fun init() {
        initView()
        loadFans()
    }

    private fun initView() {
        recycler_fans.layoutManager = LinearLayoutManager(mActivity)
        (recycler_fans.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mFansAdapter = FansAdapter()
        mFansAdapter.openLoadAnimation(3)
        val emptyView = EmptyView(mActivity).apply {
            setEmptyImg(R.mipmap.no_data)
            setEmptyText("暂时还没有粉丝")
        }
        mFansAdapter.bindToRecyclerView(recycler_fans)
        mFansAdapter.setEmptyView(emptyView)
        recycler_fans.adapter = mFansAdapter
        mFansAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // mPage is raised before the request, so after page 1 has loaded, reaching the
                // bottom asks for page 2.
                mPage++
                loadFans()
            }
        }, recycler_fans)
        mFansAdapter.setOnItemChildClickListener { _, view, position ->
            val item = mFansAdapter.data[position]
            when (view.id) {
                R.id.cl_friends_container -> {
                    //进入个人主页
                    PersonCenterActivity.actionPersonCenter(mActivity, item.id)
                }
                R.id.tv_followed_state -> {
                    //加关注 || 取关
                    if (item.isIs_followed)
                        unFollow(item.id, position, item)
                    else
                        follow(item.id, position, item)
                }
            }
        }
    }

    private fun follow(userId: Int, position: Int, data: AnchorInfo) {
        val model = Api.getBaseModel()
        model.subscribe(mActivity,Api.getApiService().follow(userId.toString()),object : ObserverResponseListener<BaseResponse<Any>>{
            override fun onNext(value: BaseResponse<Any>?) {
                if (value != null && value.isOk()){
                    EventBus.getDefault().post(EventRefreshFollow(true))
                    // The flag is inverted rather than set to true, so it stays correct only while
                    // it matched the server before the request.
                    data.isIs_followed = !data.isIs_followed
                    mFansAdapter.notifyItemChanged(position)
                    //添加聊天好友关系
                    MessageManager.addFriend(userId){
                        logd("FansFragment", "添加好友成功，$userId, ${it?.resultCode}, ${it?.resultInfo}")
                    }
                }else{
                    showMessage(value?.message)
                }
            }

            // Errors are ignored, so the row keeps its old state and no message is shown.
            override fun onError(e: ExceptionHandle.ResponeThrowable) {

            }
        })
    }

    private fun unFollow(userId: Int, position: Int, data: AnchorInfo) {
        val model = Api.getBaseModel()
        model.subscribe(mActivity,Api.getApiService().unfollow(userId),object : ObserverResponseListener<BaseResponse<Any>>{
            override fun onNext(value: BaseResponse<Any>?) {
                if (value != null && value.isOk()){
                    EventBus.getDefault().post(EventRefreshFollow(true))
                    data.isIs_followed = !data.isIs_followed
                    mFansAdapter.notifyItemChanged(position)
                }else{
                    showMessage(value?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {

            }
        })
    }

    private fun loadFans() {
        val model = Api.getBaseModel()
        // Requests page mPage of the fans of the logged-in user, UserDao.userId.
        model.subscribe(mActivity,Api.getApiService().loadFans(mPage,UserDao.userId) ,object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>>{
            override fun onNext(value: BaseResponse<BasePageResponse<AnchorInfo>>) {
                if (value.isOk()){
                    // Page 1 replaces the whole list, and later pages append to it. Null records
                    // count as an empty page.
                    if (mPage == 1)
                        mFansAdapter.setNewData(value.data.records ?: arrayListOf())
                    else
                        mFansAdapter.addData(value.data.records ?: arrayListOf())
                    // An empty later page ends paging; otherwise load-more is re-armed, so reaching
                    // the bottom again requests the next page.
                    if (mPage > 1 && value.data.records.isNullOrEmpty())
                        mFansAdapter.loadMoreEnd()
                    else
                        mFansAdapter.loadMoreComplete()
                }else{
                    // A response that is not OK stops paging, and mPage is not rolled back, unlike
                    // the error path below.
                    mFansAdapter.loadMoreEnd(true)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                // An error on the first page clears the list, which brings up the empty view, and
                // stops paging. A later page keeps the loaded rows and can be retried.
                if (mPage == 1) {
                    mFansAdapter.setNewData(arrayListOf())
                    mFansAdapter.loadMoreEnd(true)
                } else {
                    mPage--
                    mFansAdapter.loadMoreFail()
                }
            }

        })
    }
}
