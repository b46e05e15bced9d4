/*
 * Centre popup where the user picks recommended users from a three-column grid, chooses a greeting
 * text and sends one batch greeting. onCreate builds the grid and then calls loadRecommendData,
 * which fills the adapter from one request. It fills the remaining-times label and the greeting
 * list from a concatenated pair of other requests. Tapping send joins the selected ids, disables
 * the button, calls oneKeySayHello and reports 1 to the callback; dismissing without sending
 * reports 0. The "not today" icon stores today's date in UserDao, and onCreate hides the icon
 * while that stored date matches the current day.
 */
package com.syratro.android.ui.popup

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.base.BasePageResponse
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.ItemBean
import com.syratro.android.entity.event.EventUpdateUserInfo
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.entity.home.TextDataInfo
import com.syratro.android.entity.user.OneKeyTimesInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.DateUtils
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showBottomPopup
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showVipRechargePopup

import io.reactivex.Observable

import kotlinx.android.synthetic.main.layout_onekey_call.view.*

import org.greenrobot.eventbus.EventBus

class OneKeyHelloPopup(context: Context, callback: (Int) -> Unit = {}) :
    CenterPopupView(context), View.OnClickListener {


    // Assigned in onCreate before loadRecommendData runs, because the response callbacks and click
    // handlers call into it.
    private lateinit var mOneKeyAdapter: OneKeyAdapter
    // Receives 1 when send is tapped, or 0 from onDismiss if send was never tapped.
    private var mCallback: (Int) -> Unit = callback
    // Chosen greeting text, passed as-is to sendOneKey; it stays null until the user picks an
    // entry in the bottom picker.
    private var mContent: String? = null
    private var mCanBuy: Boolean = false
    // Set on send so that onDismiss does not also report 0 for the same popup.
    private var isConfirm = false

    // Entries are only appended when the text response arrives, so until then the picker opens
    // with an empty list.
    private var mContentList = mutableListOf<ItemBean>()

    override fun onCreate() {
        super.onCreate()

        (rv_recommend_onekey.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rv_recommend_onekey.layoutManager = GridLayoutManager(context, 3)
        mOneKeyAdapter = OneKeyAdapter()
        rv_recommend_onekey.adapter = mOneKeyAdapter
        rv_recommend_onekey.addItemDecoration(CommonItemDecoration(0, 20, 16, 16))

        // Runs after the adapter is attached because the first response calls setNewData on it.
        loadRecommendData()


        // Only the isSelect flag is flipped; convert reads it to show or hide the check mark, and
        // notifyItemChanged rebinds just that cell.
        mOneKeyAdapter.setOnItemClickListener { adapter, view, position ->
            mOneKeyAdapter.data[position].isSelect = !mOneKeyAdapter.data[position].isSelect
            mOneKeyAdapter.notifyItemChanged(position)
        }

        tv_content.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.icon_arrow_down, 0);
        tv_content.setOnClickListener(this)
        tv_say_hello.setOnClickListener(this)

        iv_today_not_tip.setOnClickListener(this)

        // Both sides are formatted as "yyyy-MM-dd", so the match holds for the rest of the day on
        // which the icon was tapped.
        if (UserDao.sayHelloTipDate == DateUtils.longTimeToString(
                "yyyy-MM-dd",
                System.currentTimeMillis()
            )
        ) {
            iv_today_not_tip.visibility = View.GONE
        }
    }

    private fun loadRecommendData() {
        val concernRecommend = Api.getApiService().getConcernRecommend()
        val loadOneKeyData = Api.getApiService().loadOneKeyData()
        val loadOneKeyTimes = Api.getApiService().loadOneKeyTimes()
        Api.getBaseModel()
            .subscribe(context, concernRecommend, object :
                ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>> {
                override fun onNext(t: BaseResponse<BasePageResponse<AnchorInfo>>?) {
                    if (t != null && t.isOk) {
                        mOneKeyAdapter.setNewData(t.data?.records ?: arrayListOf())
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                }

            })

        // concat subscribes to the times request first and to the text request only after it
        // completes, so onNext sees two responses whose data types differ. An error in the first
        // stops the second from being requested.
        Api.getBaseModel()
            .subscribe(context, Observable.concat(loadOneKeyTimes, loadOneKeyData), object :
                ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>) {
                    if (response.isOk && response.data != null) {
                        val data = response.data
                        if (data is OneKeyTimesInfo) {
                            mCanBuy = data.isCan_buy
                            // With times 3 and amount 20 the label reads "剩余3次，使用完20金币/次".
                            tv_next_time.text =
                                "剩余${data.times}次，使用完${data.amount}金币/次"
                        } else if (data is TextDataInfo) {
                            data.text.forEach { item ->
                                mContentList.add(ItemBean(0, item))
                            }
                        }
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {

                }
            })
    }

    /**
     * 批量打招呼
     */
    private fun oneKeySayHello(userIds: String) {
        Api.getBaseModel().subscribe(
            context, Api.getApiService().sendOneKey(userIds, mContent),
            object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>> {
                override fun onNext(t: BaseResponse<BasePageResponse<AnchorInfo>>) {
                    if (t.isOk) {
                        EventBus.getDefault().post(EventUpdateUserInfo(true))
                        dismiss()
                    } else if (t.code == 10221) {
                        showVipRechargePopup(
                            context,
                            t.message.replace("，", "\n"),
                            0
                        )
                        dismiss()
                    } else {
                        // Any other failed response re-enables send so the user can retry.
                        tv_say_hello.isEnabled = true
                        showCenterToast(t.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    tv_say_hello.isEnabled = true
                    showCenterToast("打招呼失败,请重试")
                }
            }
        )
    }

    override fun onDismiss() {
        super.onDismiss()
        if (!isConfirm) {
            mCallback.invoke(0)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_content -> {
                // The context is cast to Activity, so this popup must be created with an Activity
                // context.
                showBottomPopup(context as Activity, mContentList) { position ->
                    mContent = mContentList[position].content
                    tv_content.text = mContent
                }
            }
            R.id.tv_say_hello -> {
                val userIds = mOneKeyAdapter.loadSelectData()
                if (TextUtils.isEmpty(userIds)) {
                    showCenterToast("请选择您要打招呼得用户!")
                    return
                }
                // Blocks repeated sends while the request runs. Only a request error or a failed
                // response outside code 10221 turns it back on.
                tv_say_hello.isEnabled = false
                oneKeySayHello(userIds)
                // These run as soon as the request starts, not on success, so the callback gets 1
                // even if the send later fails.
                isConfirm = true
                mCallback.invoke(1)
            }
            R.id.iv_today_not_tip -> {
                // Storing today's date makes onCreate hide this icon on later openings the same
                // day.
                UserDao.sayHelloTipDate =
                    DateUtils.longTimeToString("yyyy-MM-dd", System.currentTimeMillis())
                dismiss()
            }
        }
    }

    private inner class OneKeyAdapter :
        BaseQuickAdapter<AnchorInfo, BaseViewHolder>(R.layout.item_concern_recommend) {
        /**
         * The placeholder avatar is picked by the gender check, and the check mark follows
         * isSelect.
         */
        override fun convert(helper: BaseViewHolder, item: AnchorInfo) {
            helper.setText(R.id.tv_concern_name, item.nick_name)
            ImageLoaderUtil.loadCircleImgWithPlaceholder(
                this.mContext,
                helper.getView(R.id.iv_user_avatar),
                item.avatar,
                if (UserDao.isGirlByGender(item.gender.value)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
            )
            if (item.isSelect) {
                helper.getView<ImageView>(R.id.img_select).visibility = View.VISIBLE
            } else {
                helper.getView<ImageView>(R.id.img_select).visibility = View.GONE
            }
        }

        /**
         * Joins the ids of selected rows with commas, in adapter order.
         */
        fun loadSelectData(): String {
            val builder = StringBuilder()
            data.forEach {
                if (it.isSelect) {
                    builder.append(it.id)
                    builder.append(",")
                }
            }
            // Ids 5 and 9 build "5,9,", which trims to "5,9". With nothing selected the builder is
            // empty and no comma exists, so the empty string comes back and onClick shows the
            // "select users" toast.
            return builder.toString().substringBeforeLast(",")
        }
    }

    override fun getImplLayoutId() = R.layout.layout_onekey_call
}
