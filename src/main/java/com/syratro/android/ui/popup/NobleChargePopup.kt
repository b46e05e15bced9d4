/*
 * Bottom sheet for buying a VIP plan. On creation it logs an analytics event, registers with
 * EventBus and fills two lists from one vipInit request, which also preselects the last plan and
 * the last pay way. Taps on the lists update mPlanPosition, mPayType and mPayWay. The pay button
 * checks that both choices are set, then either asks the vendor SDK to log in first or calls
 * payMoney directly. A successful payment, or an EventWxPaySuccess with status true, reloads the
 * user's VIP level, stores it, passes the new level text to the caller's callback and dismisses.
 */
package com.syratro.android.ui.popup

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.BottomPopupView
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.common.pay.MzAppCenterPlatformManager
import com.syratro.android.common.pay.PayProxy
import com.syratro.android.common.pay.PayResultListener
import com.syratro.android.entity.event.EventRechargeEnd
import com.syratro.android.entity.event.EventWxPaySuccess
import com.syratro.android.entity.user.UserVipInfo
import com.syratro.android.entity.wallet.recharge.VipInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.adapter.NoblePriceAdapter
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showLoadingPopup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NobleChargePopup : BottomPopupView {
    private lateinit var mPriceAdapter: NoblePriceAdapter
    private lateinit var mPayWayAdapter: PayWayAdapter
    /**
     * Picks which entry of the server's plan list is shown, and is sent as the prefix of the
     * "plan" parameter.
     */
    private var mIndex: Int = 0
    private var mContent = ""
    private var mContext: Context? = null
    /**
     * Called with the new level's text only after the level reload succeeds; the default does
     * nothing.
     */
    private var mCallBack: (content: String) -> Unit = {}
    /**
     * Tag of the chosen pay way, empty until a way is chosen or preselected.
     */
    private var mPayWay = ""
    /**
     * Days of the chosen plan, held as text, and empty until a plan is chosen.
     */
    private var mPlanPosition = ""
    /**
     * Channel code passed to PayProxy, not the pay way's own type value.
     */
    private var mPayType = 2

    /**
     * With this constructor mIndex stays 0, the title stays empty and the callback does nothing.
     */
    constructor(context: Context) : super(context) {
        mContext = context
    }

    constructor(
        index: Int,
        content: String,
        context: Context,
        callBack: (content: String) -> Unit
    ) : this(context) {
        mCallBack = callBack
        mIndex = index
        mContent = content
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_charge_noble
    }

    override fun onCreate() {
        super.onCreate()
        UmengEvent.eventRecharge()
        // Needed so onWxPaySuccess receives events; onDismiss undoes it, and the two must stay
        // paired because EventBus rejects registering the same subscriber twice.
        EventBus.getDefault().register(this)
        initView()
    }

    override fun onDismiss() {
        super.onDismiss()
        EventBus.getDefault().unregister(this)
    }

    private fun initView() {
        val rvNoblePrice: RecyclerView = findViewById(R.id.recycler_noble_price)
        val rvPayWay: RecyclerView = findViewById(R.id.recycler_pay_way)
        val tvPayNow: TextView = findViewById(R.id.tv_pay_now)
        val tvRechargeTitle: TextView = findViewById(R.id.tv_recharge_title)
        tvRechargeTitle.text = mContent
        // Three plan cells per row.
        rvNoblePrice.layoutManager = GridLayoutManager(context, 3)
        rvNoblePrice.addItemDecoration(
            CommonItemDecoration(
                0,
                0,
                40,
                40
            )
        )
        mPriceAdapter = NoblePriceAdapter()
        rvNoblePrice.adapter = mPriceAdapter
        // Stores the plan's days rather than its position; for example, a plan with days 30 gives
        // "30".
        mPriceAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                mPlanPosition = mPriceAdapter.data[position].days.toString()
                mPriceAdapter.setSelectIndex(position)
            }
        rvPayWay.layoutManager = LinearLayoutManager(context)
        rvPayWay.addItemDecoration(CommonItemDecoration(40))
        mPayWayAdapter = PayWayAdapter()
        rvPayWay.adapter = mPayWayAdapter
        // The request is asynchronous, so both adapters stay empty until its response arrives.
        loadVipPlan()
        mPayWayAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, view, position ->
                if (!mPayWayAdapter.data[position].isEnabled) return@OnItemClickListener
                val item: VipInfo.PaywayBean = mPayWayAdapter.setSelectIndex(position)
                // 支付方式类型: 1 支付宝, 2 微信, 5 魅族; 对应支付渠道: 2 支付宝, 1 微信, 3 魅族
                mPayType = when (item.type.value) {
                    2 -> 1
                    5 -> 3
                    1 -> 2
                    else -> 2
                }
                mPayWay = item.type.tag

            }
        tvPayNow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both checks catch the empty defaults, which remain if the plan request failed.
                if (TextUtils.isEmpty(mPayWay)) {
                    showCenterToast(R.string.please_select_recharge_type)
                    return
                }
                if (TextUtils.isEmpty(mPlanPosition)) {
                    showCenterToast(R.string.please_select_vip_money)
                    return
                }
                when (mPayType) {
                    2 -> {
                        UmengEvent.eventPayNow("支付宝")
                    }
                    1 -> {
                        UmengEvent.eventPayNow("微信")
                    }
                    3 -> {
                        UmengEvent.eventPayNow("魅族")
                    }
                }
                // On this channel payment waits for the SDK login; loginSuccess then reads the
                // fields as they are when the callback runs, not as they were at the tap.
                if (MzAppCenterPlatformManager.isMeiZuChannel()) {
                    MzAppCenterPlatformManager
                        .invokeSdkToLogin(context as? Activity, 1001, loginSuccess)
                } else {
                    payMoney(mPayType, mPayWay, mPlanPosition)
                }
            }
        })
    }

    /**
     * A false login result drops the payment without any message.
     */
    private val loginSuccess = { login: Boolean ->
        if (login) {
            payMoney(mPayType, mPayWay, mPlanPosition)
        }
    }


    private fun payMoney(payType: Int, payWay: String, planPosition: String) {
        val payParam: HashMap<String, Any> = hashMapOf()
        payParam["payway"] = payWay
        // Combines the plan list index with the plan's days; for example, mIndex 1 and days "30"
        // give "1:30".
        payParam["plan"] = "$mIndex:$planPosition"
        payParam["vip"] = true
        // Closed in both onSuccess and onFailure; onCheckPay does nothing, so the popup stays open
        // until one of those two arrives.
        val loadingDialog = showLoadingPopup(context, false, "正在拉起支付")
        // Requires the popup's context to be an Activity. The cast throws otherwise, unlike the
        // safe cast used for the SDK login.
        PayProxy.pay(payType, payParam, mContext as Activity, object : PayResultListener {
            override fun onSuccess(data: String) {
                loadingDialog.dismiss()
                showCenterToast(data)
                // Reloading the level is what calls mCallBack and dismisses the sheet; the posted
                // EventRechargeEnd tells other subscribers how the recharge ended.
                loadUserVipLevel()
                EventBus.getDefault()
                    .post(EventRechargeEnd(true))
            }

            override fun onCheckPay() {}
            override fun onFailure(s: String, isCheckPay: Boolean) {
                loadingDialog.dismiss()
                showCenterToast(s)
                EventBus.getDefault()
                    .post(EventRechargeEnd(false))
            }
        })

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPaySuccess(event: EventWxPaySuccess) {
        // Covers payments whose result arrives through the event bus instead of the
        // PayResultListener.
        if (event.status) {
            loadUserVipLevel()
        }
    }

    /**
     * 加载 Vip 充值列表
     */
    private fun loadVipPlan() {
        Api.getBaseModel().subscribe(
            context,
            Api.getApiService().vipInit(),
            object : ObserverResponseListener<BaseResponse<VipInfo?>> {
                override fun onNext(t: BaseResponse<VipInfo?>) {
                    if (t.isOk && t.data != null) {
                        // mIndex must be a valid index into the server's plan list, or this
                        // throws.
                        mPriceAdapter.setNewData(t.data!!.plan[mIndex].money)
                        mPayWayAdapter.setNewData(t.data!!.payway)
                        // Preselects the last entries; with three plans that is index 2. Both
                        // lists must be non-empty, because an index of -1 throws.
                        val vipInfo = mPriceAdapter.setSelectIndex(mPriceAdapter.data.size - 1)
                        val payManagerService =
                            mPayWayAdapter.setSelectIndex(mPayWayAdapter.data.size - 1)
                        mPlanPosition = vipInfo.days.toString()
                        // Uses the same type-to-channel mapping as the pay-way click handler, so
                        // the preselected way behaves exactly as if it were tapped.
                        mPayType = when (payManagerService.type.value) {
                            2 -> 1
                            5 -> 3
                            1 -> 2
                            else -> 2
                        }
                        mPayWay = payManagerService.type.tag
                    } else {
                        showCenterToast("VIP充值方案请求失败")
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    showCenterToast("VIP充值方案请求失败")
                }
            })
    }

    /**
     * 加载会员等级信息
     */
    private fun loadUserVipLevel() {
        Api.getBaseModel().subscribe(
            context,
            Api.getApiService().loadUserLevel(UserDao.userId),
            object : ObserverResponseListener<BaseResponse<UserVipInfo?>> {
                override fun onNext(t: BaseResponse<UserVipInfo?>) {
                    if (t.isOk && t.data != null) {
                        // Saves the level as JSON before calling back, so the caller can read the
                        // stored value.
                        UserDao.userVipLevel = GsonUtils.toJson(t.data)
                        mCallBack.invoke(t.data!!.current.text)
                        dismiss()
                    } else {
                        showCenterToast(t.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    showCenterToast("充值失败")
                }
            }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the vendor SDK when the popup is destroyed.
        MzAppCenterPlatformManager.onMzDestroy()
    }

    inner class PayWayAdapter :
        BaseQuickAdapter<VipInfo.PaywayBean, BaseViewHolder>(R.layout.item_recharge_type) {
        /**
         * -1 means no row is highlighted.
         */
        private var selectIndex: Int = -1
        override fun convert(helper: BaseViewHolder, item: VipInfo.PaywayBean) {
            helper.setText(R.id.tv_pay_way, item.type.name)
            val tvPayWay = helper.getView<TextView>(R.id.tv_pay_way)
            // Only type values 5, 2 and 1 set an icon here.
            when (item.type.value) {
                5 -> {
                    tvPayWay.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.mipmap.img_meizu,
                        0,
                        0,
                        0
                    )
                }
                2 -> {
                    tvPayWay.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.mipmap.img_wx_icon,
                        0,
                        0,
                        0
                    )
                }
                1 -> {
                    tvPayWay.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.mipmap.img_zfb_icon,
                        0,
                        0,
                        0
                    )
                }
            }
            val tvType = helper.getView<TextView>(R.id.tv_type)
            tvType.isEnabled = item.isEnabled
            // An enabled row shows the check drawable, selected only when its position equals
            // selectIndex. A disabled row shows the pause text and no check.
            if (item.isEnabled) {
                tvType.text = ""
                tvType.isSelected = selectIndex == helper.adapterPosition
                tvType.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0,
                    R.drawable.btn_check_selector, 0
                )
            } else {
                tvType.setText(R.string.pause_service)
                tvType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }
        }

        /**
         * Redraws every row so the old highlight clears, and returns the chosen item; an index out
         * of range throws.
         */
        fun setSelectIndex(index: Int): VipInfo.PaywayBean {
            selectIndex = index
            notifyDataSetChanged()
            return data[index]
        }
    }
}
