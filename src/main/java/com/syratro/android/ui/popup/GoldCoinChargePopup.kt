/*
 * Shows a bottom popup for buying gold coins: on create it registers with EventBus and fills a
 * three-column grid of recharge plans and a vertical list of payment ways, both from a single
 * rechargeInitV2 request that preselects the last entry of each. Tapping confirm needs a selected
 * way, may require overlay permission during a video call, and then asks the caller's callback. If
 * the callback agrees, it either runs a channel login first or goes straight to rechargePay.
 * rechargePay sends the chosen way and plan to PayProxy, then closes the popup and posts
 * EventRechargeEnd with the result. The EventBus registration lasts from onCreate to onDismiss,
 * and an EventWxPaySuccess received in that time also closes the popup.
 */
package com.syratro.android.ui.popup

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.BottomPopupView
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.common.pay.MzAppCenterPlatformManager
import com.syratro.android.common.pay.PayProxy
import com.syratro.android.common.pay.PayResultListener
import com.syratro.android.entity.event.EventHideActivity
import com.syratro.android.entity.event.EventRechargeEnd
import com.syratro.android.entity.event.EventWxPaySuccess
import com.syratro.android.entity.wallet.recharge.RechargeInfo
import com.syratro.android.model.api.Api
import com.syratro.android.ui.activity.call.VideoCallActivity
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.WindowPermissionCheck
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showLoadingPopup
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("viewConstructor") //自定义使用控件
class GoldCoinChargePopup(context: Context) : BottomPopupView(context) {
    //充值档位适配器
    private lateinit var mRechargeAmountAdapter: RechargeAmountAdapter

    //充值方式适配器
    private lateinit var mPayWayAdapter: PayWayAdapter

    //是否首充
    private var mFirstRecharge = false


    /**
     * Called when confirm is tapped; false stops the payment flow there. Only the two-argument
     * constructor sets it.
     */
    private lateinit var mCallBack: () -> Boolean

    constructor(context: Context, callBack: () -> Boolean) : this(context) {
        mCallBack = callBack
    }

    override fun onCreate() {
        super.onCreate()
        // Paired with the unregister in onDismiss, so onWxPaySuccess only fires while this popup
        // is showing.
        EventBus.getDefault().register(this)
        initView()
    }

    /**
     * 关闭弹框
     */
    override fun onDismiss() {
        super.onDismiss()
        EventBus.getDefault().unregister(this)
    }


    /**
     * 初始化
     */
    private fun initView() {
        val rvRechargeAmount = findViewById<RecyclerView>(R.id.recycler_noble_price)
        val rvRechargeType = findViewById<RecyclerView>(R.id.recycler_pay_way)
        val tvConfirmRecharge = findViewById<TextView>(R.id.tv_pay_now)
        //普通用户金币充值
        rvRechargeAmount.layoutManager = GridLayoutManager(context, 3)
        rvRechargeAmount.addItemDecoration(CommonItemDecoration(20, 0, 10, 10))
        mRechargeAmountAdapter = RechargeAmountAdapter()
        rvRechargeAmount.adapter = mRechargeAmountAdapter
        //初始化支付方式
        rvRechargeType.layoutManager = LinearLayoutManager(context)
        rvRechargeType.addItemDecoration(CommonItemDecoration(16))
        mPayWayAdapter = PayWayAdapter()
        rvRechargeType.adapter = mPayWayAdapter

        // The request is asynchronous; the adapters are already attached, so the lists fill in
        // whenever the response arrives.
        loadRechargePlan()

        // Keeps two values: the row position, which drives the highlight, and the plan's own index
        // field, which rechargePay sends as "plan".
        mRechargeAmountAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                mRechargeAmountAdapter.setRechargeIndex(
                    position,
                    mRechargeAmountAdapter.getItem(position)
                )
            }

        mPayWayAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                if (!mPayWayAdapter.data[position].isEnabled) return@OnItemClickListener
                mPayWayAdapter.setRechargeIndex(position)
            }
        //确认充值
        tvConfirmRecharge.setOnClickListener {
            // Until the payment ways have loaded the list is empty, this returns null, and confirm
            // does nothing.
            mPayWayAdapter.getRechargeAmount() ?: return@setOnClickListener
            //处理存在悬浮窗，且在视频通话中,需要提醒开启悬浮窗权限
            if (ActivityUtils.getTopActivity() is VideoCallActivity) {
                // Inside a video call, missing overlay permission posts EventHideActivity(true)
                // and aborts; with permission it posts false and carries on.
                if (!WindowPermissionCheck.checkPermission(BaseApplication.getInstance())) {
                    EventBus.getDefault().post(EventHideActivity(true))
                    return@setOnClickListener
                } else {
                    EventBus.getDefault().post(EventHideActivity(false))
                }
            }
            if (mCallBack.invoke()) {
                //这里需要先登录
                if (MzAppCenterPlatformManager.isMeiZuChannel()) {
                    //魅族渠道特殊处理
                    MzAppCenterPlatformManager.invokeSdkToLogin(context as? Activity, 1001, loginSuccess)
                } else {
                    //充值支付
                    rechargePay()
                }
            }
        }

    }

    /**
     * 魅族登录回调
     */
    private val loginSuccess = { success: Boolean ->
        if (success) {
            // Payment starts only after a successful channel login; a failed login leaves the
            // popup open with nothing sent.
            rechargePay()
        }
    }

    /**
     * 充值支付
     */
    private fun rechargePay() {
        val map = HashMap<String, Any>()
        // The tag of the selected way goes to the server as "payway".
        val payway = mPayWayAdapter.getRechargeAmount()!!.type.tag
        map["payway"] = payway
        // This is the plan's index field, not its row position in the grid.
        map["plan"] = mRechargeAmountAdapter.selectIndex
        map["vip"] = false
        var payType = 1
        // Maps the way's type value to PayProxy's payType: 1 gives 2, 2 gives 1, 5 gives 3, and
        // any other value gives 2. For example, a way with value 5 is paid with payType 3.
        when (mPayWayAdapter.getRechargeAmount()!!.type.value) {
            1 -> {
                payType = 2
                //友盟事件统计,支付方式
                UmengEvent.eventPayNow("支付宝")
            }
            2 -> {
                payType = 1
                //友盟事件统计,支付方式
                UmengEvent.eventPayNow("微信")
            }
            5 -> {
                payType = 3
                UmengEvent.eventPayNow("魅族")
            }
            else -> payType = 2
        }
        // The loading popup stays up until the listener reports success or failure.
        val loadingDialog = showLoadingPopup(context, true, "正在拉起支付")
        PayProxy.pay(payType, map, context as Activity, object : PayResultListener {
            override fun onSuccess(moneyType: String) {
                loadingDialog.dismiss()
                dismiss()
                EventBus.getDefault().post(EventRechargeEnd(true))
            }

            // Nothing is done here, so the loading popup and this popup both stay open.
            override fun onCheckPay() {

            }

            // On failure the user sees a toast, both popups close, and listeners receive
            // EventRechargeEnd(false).
            override fun onFailure(s: String, isPay: Boolean) {
                loadingDialog.dismiss()
                showCenterToast("充值失败")
                dismiss()
                EventBus.getDefault().post(EventRechargeEnd(false))
            }
        })
    }

    /**
     * Delivered on the main thread, so dismiss runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPaySuccess(event: EventWxPaySuccess) {
        dismiss()
    }

    /**
     * 加载充值方案
     */
    private fun loadRechargePlan() {
        Api.getBaseModel().subscribe(context, Api.getApiService().rechargeInitV2(), object : ObserverResponseListener<BaseResponse<RechargeInfo?>> {
            override fun onNext(response: BaseResponse<RechargeInfo?>) {
                // With null data or a response that isn't ok, both lists stay empty and confirm
                // does nothing.
                val data = response.data ?: return
                if (response.isOk) {
                    // Set before the lists are refilled, so the first-recharge tag in
                    // RechargeAmountAdapter.convert reads the new value.
                    mFirstRecharge = data.isIs_first
                    mPayWayAdapter.setNewData(data.payway)
                    //默认选中最后一个充值方式
                    mPayWayAdapter.setRechargeIndex(data.payway.size - 1)
                    mRechargeAmountAdapter.setNewData(data.plan)
                    //设置充值档位索引
                    mRechargeAmountAdapter.setRechargeIndex(data.plan.size - 1)
                }
            }

            // Errors are ignored, leaving both lists empty.
            override fun onError(e: ExceptionHandle.ResponeThrowable) {

            }
        })
    }

    /**
     * 方式类型适配器
     */
    private inner class PayWayAdapter : BaseQuickAdapter<RechargeInfo.PaywayBean, BaseViewHolder>(R.layout.item_recharge_type) {
        /**
         * Position in data, compared with each row's layoutPosition when it binds.
         */
        private var selectIndex = 0

        override fun convert(helper: BaseViewHolder, item: RechargeInfo.PaywayBean) {
            val tvType = helper.getView<TextView>(R.id.tv_pay_way)
            // A row whose type is null skips all of its binding, including the enabled and
            // selected state.
            item.type ?: return
            tvType.text = item.type.name
            // The icon is chosen from the type value; any value other than 1, 2 or 5 shows text
            // with no icon.
            when (item.type.value) {
                1 -> tvType.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_zfb_icon, 0, 0, 0)
                2 -> tvType.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_wx_icon, 0, 0, 0)
                5 -> tvType.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_meizu, 0, 0, 0)
                else -> {
                }
            }
            val tvRechargeType = helper.getView<TextView>(R.id.tv_type)
            tvRechargeType.isEnabled = item.isEnabled
            tvRechargeType.isSelected = selectIndex == helper.layoutPosition
        }

        /**
         * 设置默认选中的索引
         * @param index
         */
        fun setRechargeIndex(index: Int) {
            selectIndex = index
            // Rebinds every row, so the old and the new selection both refresh.
            notifyDataSetChanged()
        }

        /**
         * 获取选中的支付方式实体
         */
        fun getRechargeAmount(): RechargeInfo.PaywayBean? {
            if (data == null || data.isEmpty()) {
                return null
            }
            return data[selectIndex]
        }
    }

    /**
     * 充值方案适配器
     */
    private inner class RechargeAmountAdapter : BaseQuickAdapter<RechargeInfo.PlanBean, BaseViewHolder>(R.layout.item_recharge_money) {
        //当前选中的索引
        private var selectedIndex = 0
        /**
         * The index field of the selected plan, read through selectIndex.
         */
        private var selectPlanIndex = 0
        val selectIndex: Int
            get() = selectPlanIndex

        override fun convert(helper: BaseViewHolder, item: RechargeInfo.PlanBean) {
            helper.setText(R.id.tv_recharge_amount, item.amount.toString())
            helper.setText(R.id.tv_recharge_discount, "¥" + item.money)
            helper.itemView.isSelected = selectedIndex == helper.adapterPosition
            // The first-recharge tag is shown on every plan when mFirstRecharge is true and
            // removed from the layout otherwise.
            helper.setGone(R.id.tv_price_sale_tag, mFirstRecharge)
            helper.setText(R.id.tv_price_sale_tag, "首充")
            helper.setBackgroundRes(R.id.tv_price_sale_tag, R.drawable.shape_price_sale_tag)
            // The bonus label appears only when additional is positive; otherwise it is made
            // invisible but keeps its space.
            if (item.additional > 0) {
                helper.setVisible(R.id.tv_handsel_amount, true)
                helper.setText(R.id.tv_handsel_amount, "多送" + item.additional)
            } else {
                helper.setVisible(R.id.tv_handsel_amount, false)
            }
            // The image resource is named after the row position, so row 2 uses icon_gold_box_2;
            // if the lookup throws, icon_gold_box_6 is used instead.
            val bundId = try {
                resources.getIdentifier("icon_gold_box_" + helper.adapterPosition, "mipmap", mContext.packageName)
            } catch (e: Exception) {
                resources.getIdentifier("icon_gold_box_6", "mipmap", mContext.packageName)
            }
            helper.getView<ImageView>(R.id.iv_gold_amount).setImageResource(bundId)
        }

        /**
         * 设置默认选中的索引
         * @param index 索引
         * @param item 选中索引实体
         */
        fun setRechargeIndex(index: Int, item: RechargeInfo.PlanBean? = null) {
            selectedIndex = index
            if (null == item) {
                // With no item, the index is taken from the last plan, which matches the last-row
                // preselection made in loadRechargePlan.
                selectPlanIndex = data.last().index
            } else {
                selectPlanIndex = item.index
            }
            notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the channel payment SDK when the popup is destroyed.
        MzAppCenterPlatformManager.onMzDestroy()
    }

    override fun getImplLayoutId(): Int {
        // This layout must contain every view that initView looks up.
        return R.layout.layout_recharge_gold_coin
    }



}
