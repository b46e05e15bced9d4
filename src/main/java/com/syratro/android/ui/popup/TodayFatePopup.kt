/*
 * Shows a centered popup that lists AnchorInfo users in a two-column grid, and starts a VIDEO_EXP
 * call to whichever user is tapped before dismissing. The starting list must come through the
 * list-taking constructor, because onCreate reads the lateinit mGuideUserList. The switch-batch
 * button asks the server for another set of users and replaces the grid's data in place. The close
 * icon sends a report request and then dismisses without waiting for its result.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.GuideUserInfo
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.manager.CallManager
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserConfig
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.progress.ObserverResponseListener

class TodayFatePopup : CenterPopupView {

    constructor(context: Context) : super(context)

    /**
     * The primary constructor runs first, then the list is stored; it is only read later, when
     * onCreate binds the grid.
     */
    constructor(context: Context, guideUsers: List<AnchorInfo>) : this(context) {
        mGuideUserList = guideUsers
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_today_fate_popup
    }

    private lateinit var mGuideUserList: List<AnchorInfo>
    private lateinit var mTodayFateAdapter: TodayFateAdapter

    override fun onCreate() {
        super.onCreate()

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_today_fate)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.addItemDecoration(CommonItemDecoration(30))
        mTodayFateAdapter = TodayFateAdapter()
        // The adapter starts with the constructor's list. Later batches replace the adapter's data
        // but never touch mGuideUserList.
        mTodayFateAdapter.setNewData(mGuideUserList)
        recyclerView.adapter = mTodayFateAdapter

        findViewById<ImageView>(R.id.iv_close_popup).setOnClickListener {
            UmengEvent.eventCloseHeart()
            // The report is sent asynchronously and dismiss() runs straight away, so closing never
            // waits on the network.
            guideCallUnknown()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_switch_batch).setOnClickListener {
            exchangeData()
        }

        // Position indexes the adapter's current data, which after a batch switch holds the new
        // users rather than the original list.
        mTodayFateAdapter.setOnItemClickListener { adapter, view, position ->
            UmengEvent.eventHeartChoice()
            // The popup must be built with a FragmentActivity context, or this cast throws when a
            // user is tapped.
            CallManager.call(
                context as FragmentActivity,
                mTodayFateAdapter.data[position].id,
                CallManager.CallType.VIDEO_EXP
            )
            dismiss()
        }
    }

    /**
     * 关闭弹窗且未选择用户时上报
     */
    private fun guideCallUnknown() {
        // Both callbacks are empty, so success, failure and any server message are all ignored.
        Api.getBaseModel().subscribe(
            context, Api.getApiService().guideCallUnknown(), object :
                ObserverResponseListener<BaseResponse<Any>> {
                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                }

                override fun onNext(response: BaseResponse<Any>?) {
                }

            }
        )
    }


    private fun exchangeData() {
        Api.getBaseModel().subscribe(
            context, Api.getApiService().loadGuideUsers(true), object :
                ObserverResponseListener<BaseResponse<GuideUserInfo>> {
                // Network or parse failures leave the current grid unchanged and show nothing.
                override fun onError(e: ExceptionHandle.ResponeThrowable?) {

                }

                // The grid is replaced only on an OK response with a non-empty user list. An OK
                // response with a null or empty list, or a non-OK response, keeps the old users
                // and shows the server message instead.
                override fun onNext(response: BaseResponse<GuideUserInfo>?) {
                    if (response?.isOk() == true) {
                        val users = response.data.users
                        if (!users.isNullOrEmpty()) {
                            mTodayFateAdapter.setNewData(users)
                            return
                        }

                    }
                    showCenterToast(response?.message)
                }

            }
        )
    }


    inner class TodayFateAdapter :
        BaseQuickAdapter<AnchorInfo, BaseViewHolder>(R.layout.item_today_fate) {
        /**
         * Binds one grid cell: avatar with a placeholder, nickname, and age.
         */
        override fun convert(helper: BaseViewHolder, item: AnchorInfo) {
            ImageLoaderUtil.loadImgWithPlaceholder(
                mContext,
                helper.getView(R.id.iv_user_thumb),
                item.avatar,
                R.drawable.shape_default_rect_header
            )
            helper.setText(R.id.tv_user_name, item.nick_name)
            helper.setText(R.id.tv_user_age, item.age.toString())
            // The age TextView also gets its gender-specific style from the user's gender value.
            UserConfig.setGenderStyle(
                helper.getView<TextView>(R.id.tv_user_age),
                item.gender.value
            )
        }


    }

}
