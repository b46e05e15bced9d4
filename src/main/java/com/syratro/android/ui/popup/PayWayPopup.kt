/*
 * Shows a bottom sheet that lets the user pick a payment method for a VIP plan, start the payment,
 * and then refresh the user's VIP level. The constructor takes the plan index and position, the
 * list of methods and an optional invite id; initView fills the list and preselects the last row.
 * The pay button sends those values to PayProxy.pay. After a success, reported either through the
 * listener or by an EventWxPaySuccess event, loadUserVipLevel stores the new level, passes its
 * text to the callback and dismisses. EventBus registration lasts from onCreate to onDismiss, so
 * events arrive only while the popup is shown.
 */
package com.syratro.android.ui.popup

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.BottomPopupView
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.common.pay.PayProxy
import com.syratro.android.common.pay.PayResultListener
import com.syratro.android.entity.event.EventWxPaySuccess
import com.syratro.android.entity.user.UserVipInfo
import com.syratro.android.entity.wallet.recharge.VipInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showLoadingPopup

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @desc 支付方式Popup
 */
class PayWayPopup : BottomPopupView {
    private var mCallBack: ((String) -> Unit) = {}
    private lateinit var mPlanPosition: String

    private lateinit var mPayWayList: List<VipInfo.PaywayBean>

    private lateinit var mPayWayAdapter: PayWayAdapter

    private var mLoadingPopup: BasePopupView? = null

    private var mInviteId: String = "0"

    constructor(context: Context) : super(context)

    /**
     * inviteId must not be null, because the !! throws on null; the default "0" means no inviter,
     * so payMoney sends no guide_user_id.
     */
    constructor(context: Context, index: Int, planPosition: String, payWayList: List<VipInfo.PaywayBean>, inviteId: String? = "0", callBack: ((String) -> Unit) = {}) : this(context) {
        mCallBack = callBack
        mIndex = index
        mPlanPosition = planPosition
        mPayWayList = payWayList
        mInviteId = inviteId!!
    }

    override fun getImplLayoutId(): Int = R.layout.layout_pay_way

    private var mIndex = 0

    private var mPayWay = ""

    // 支付类型: 2 为支付宝, 1 为微信
    private var mPayType = 2

    override fun onCreate() {
        super.onCreate()

        UmengEvent.eventRecharge()

        EventBus.getDefault().register(this)
        initView()
    }

    override fun onDismiss() {
        super.onDismiss()
        EventBus.getDefault().unregister(this)
        mLoadingPopup = null
    }

    private fun initView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_pay_way)
        val tvPayNow = findViewById<TextView>(R.id.tv_pay_now)


        recyclerView.layoutManager = LinearLayoutManager(context)

        recyclerView.addItemDecoration(CommonItemDecoration(40))
        mPayWayAdapter = PayWayAdapter()
        recyclerView.adapter = mPayWayAdapter

        mPayWayAdapter.setNewData(mPayWayList)

        // The last row is preselected, so the list must not be empty: an empty list gives index -1
        // and data[-1] throws.
        mPayWayAdapter.setSelectIndex(mPayWayAdapter.data.size - 1).let {
            // A row whose type.value is 1 maps to pay type 2 (Alipay in the comment on mPayType),
            // and any other value maps to 1; mPayWay keeps the row's tag for the request.
            mPayType = if (it.type.value == 1) 2
            else 1
            mPayWay = it.type.tag
        }

        // A disabled row (paused service) cannot be selected.
        mPayWayAdapter.setOnItemClickListener { _, _, position ->
            if (!mPayWayAdapter.data[position].isEnabled) return@setOnItemClickListener
            mPayWayAdapter.setSelectIndex(position).let {
                mPayType = if (it.type.value == 1) 2
                else 1
                mPayWay = it.type.tag
            }
        }

        tvPayNow.setOnClickListener {
            // mPayWay is set by the preselection in initView, so it is empty here only when the
            // selected row's tag is empty.
            if (TextUtils.isEmpty(mPayWay))
                showCenterToast(R.string.please_select_recharge_type)
            else {
                if (mPayType != 2) UmengEvent.eventPayNow("微信") else UmengEvent.eventPayNow("支付宝")
                payMoney(mPayType, mPayWay)
            }
        }
    }

    /**
     * 关闭父Activity
     */
    private fun closeParentActivity() {
        // Finishes whatever activity is on top unless it is MainActivity, so the main screen is
        // never closed.
        if (ActivityUtils.getTopActivity() !is MainActivity) ActivityUtils.getTopActivity().finish()
    }

    /**
     * 调起支付
     */
    private fun payMoney(payType: Int, payWay: String) {
        val payParams = hashMapOf<String, Any>()
        payParams["payway"] = payWay
        // Joins index and position with a colon, so index 3 and position "2" give "3:2".
        payParams["plan"] = "$mIndex:$mPlanPosition"
        payParams["vip"] = true
        if (mInviteId != "0") payParams["guide_user_id"] = mInviteId

        // Kept in a field so that each of the three listener callbacks can dismiss the same
        // loading popup.
        mLoadingPopup = showLoadingPopup(context, true, "拉起支付中")
        mLoadingPopup?.show()
        PayProxy.pay(payType, payParams, context as Activity, object : PayResultListener {
            /**
             * 支付成功响应回调
             */
            override fun onSuccess(data: String) {
                showCenterToast(data)
                loadUserVipLevel()
                mLoadingPopup?.dismiss()
                closeParentActivity()   //支付后关闭父页面
            }

            /**
             * 支付失败
             */
            override fun onFailure(msg: String, isPay: Boolean) {
                showCenterToast(msg)
                mLoadingPopup?.dismiss()
            }

            /**
             * 检查支付结果
             */
            override fun onCheckPay() {
                mLoadingPopup?.dismiss()
                // Replaces the reference, so a later dismiss in onSuccess or onFailure closes this
                // new popup, not the one already dismissed.
                mLoadingPopup = showLoadingPopup(context, false, "检查支付结果")
            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPaySuccess(event: EventWxPaySuccess) {
        // This is a second way to reach the level refresh besides onSuccess; only events whose
        // status is true trigger it.
        if (event.status) loadUserVipLevel()
    }

    /**
     * 检查用户会员等级
     */
    private fun loadUserVipLevel() {
        Api.getBaseModel().subscribe(context, Api.getApiService().loadUserLevel(UserDao.userId), object : ObserverResponseListener<BaseResponse<UserVipInfo>> {
            override fun onNext(t: BaseResponse<UserVipInfo>) {
                // On success, the JSON of the level info is cached in UserDao before the callback
                // gets the current level's text; dismiss then also unregisters from EventBus.
                if (t.isOk && t.data != null) {
                    UserDao.userVipLevel = GsonUtils.toJson(t.data)
                    mCallBack(t.data.current.text)
                    dismiss()
                } else showCenterToast(t.message)

            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                showCenterToast("充值失败")
            }
        })
    }

    /**
     * 充值方式Adapter
     */
    inner class PayWayAdapter : BaseQuickAdapter<VipInfo.PaywayBean, BaseViewHolder>(R.layout.item_recharge_type) {

        /**
         * -1 means nothing is selected until setSelectIndex runs; convert compares it with each
         * row's adapter position.
         */
        private var selectIndex = -1

        override fun convert(helper: BaseViewHolder, item: VipInfo.PaywayBean) {
            helper.setText(R.id.tv_pay_way, item.type.name)
            helper.getView<TextView>(R.id.tv_pay_way).setCompoundDrawablesRelativeWithIntrinsicBounds(if (item.type.value == 1) R.mipmap.img_zfb_icon else R.mipmap.img_wx_icon, 0, 0, 0)

            val typeTextView = helper.getView<TextView>(R.id.tv_type)
            typeTextView.isEnabled = item.isEnabled
            // Enabled rows show the check drawable, and its selected state marks the chosen row;
            // disabled rows show the paused-service text and no drawable.
            if (item.isEnabled) {
                typeTextView.text = ""
                typeTextView.isSelected = (selectIndex == helper.adapterPosition)
                typeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.btn_check_selector, 0)
            } else {
                typeTextView.setText(R.string.pause_service)
                typeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }

        /**
         * Redraws every row so that the old selection clears, then returns the chosen item; an
         * index outside the data throws.
         */
        fun setSelectIndex(index: Int): VipInfo.PaywayBean {
            selectIndex = index
            notifyDataSetChanged()
            return this.data[index]

        }
    }
}
