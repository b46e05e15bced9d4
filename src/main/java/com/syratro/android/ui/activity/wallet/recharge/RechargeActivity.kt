/*
 * Shows a wallet top-up screen: it loads recharge plans, pay ways and an optional first-recharge
 * offer from the server, plus the user's balance, into two inner list adapters and a header. The
 * adapters keep the chosen pay way and plan. A tap on either pay button sets the recharge type,
 * then payEvent and rechargePay read those choices to build the request handed to PayProxy. On the
 * Meizu channel a login through MzAppCenterPlatformManager runs first, and its result comes back
 * through onActivityResult. A collapsing app bar switches the toolbar between light and dark
 * styles, and a WeChat pay event arriving over EventBus reloads the balance.
 */
package com.syratro.android.ui.activity.wallet.recharge

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.common.pay.MzAppCenterPlatformManager
import com.syratro.android.common.pay.PayProxy
import com.syratro.android.common.pay.PayResultListener
import com.syratro.android.entity.event.EventWxPaySuccess
import com.syratro.android.entity.user.UserInfo
import com.syratro.android.entity.wallet.recharge.RechargeInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.listener.AppBarStateChangeListener
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.LogUtil
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.progress.ObserverResponseListener
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @desc : 充值
 */
class RechargeActivity : BaseActivity(), View.OnClickListener {

    override fun getPageName(): String = getString(R.string.recharge_page)
    /**
     * Nothing in this class assigns it, so getDarkMode reports false for the page's whole life.
     */
    private var darkMode: Boolean = false
    override fun getDarkMode(): Boolean? = darkMode

    /**
     * With a translucent status bar the content is drawn under it, which is why initView pads the
     * container and toolbar by the status bar height.
     */
    override fun getTranslucentStatus(): Boolean = true

    private lateinit var mPayWayAdapter: PayWayAdapter
    private lateinit var mRechargeAmountAdapter: RechargeAmountAdapter

    /**
     * Kept from the init response so that a first-recharge payment can send this plan's index
     * instead of the grid selection.
     */
    private var mFirstPlan: RechargeInfo.FirstPlan? = null

    /**
     * 充值类型：1 首充，2 普通充值
     */
    var mRechargeType = 2

    /**
     * initial view`s
     */
    override fun initView() {
        // Both views sit under the translucent status bar, so each gets a top padding equal to its
        // height to keep its content below the system icons.
        findViewById<RelativeLayout>(R.id.rl_recharge_container)
            .setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        findViewById<Toolbar>(R.id.fl_title_container)
            .setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        findViewById<ImageView>(R.id.iv_center_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_right_title).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forward).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_immediately_recharge).setOnClickListener(this)
        // Plan grid with three columns. Nested scrolling is off so the list scrolls with its
        // parent instead of on its own.
        findViewById<RecyclerView>(R.id.recycler_recharge_money).run {
            layoutManager = GridLayoutManager(this@RechargeActivity, 3)
            mRechargeAmountAdapter = RechargeAmountAdapter()
            isNestedScrollingEnabled = false
            addItemDecoration(CommonItemDecoration(20, 0, 10, 10))
            adapter = mRechargeAmountAdapter
        }

        findViewById<RecyclerView>(R.id.recycler_recharge_type).run {
            layoutManager = LinearLayoutManager(this@RechargeActivity)
            addItemDecoration(CommonItemDecoration(40))
            mPayWayAdapter = PayWayAdapter()
            isNestedScrollingEnabled = false
            adapter = mPayWayAdapter
        }
        // Both adapters are created above before these requests start, because the response
        // callbacks write into the lateinit adapter fields.
        rechargeInit()
        loadBalance()
        // Pay ways marked as not enabled ignore taps, so the selection can only move to an enabled
        // entry.
        mPayWayAdapter.setOnItemClickListener { _, _, position ->
            if (!mPayWayAdapter.data[position].isEnabled) return@setOnItemClickListener
            mPayWayAdapter.setRechargeIndex(position)
        }
        // Passing the tapped item makes the adapter store that item's own plan index, not only its
        // position.
        mRechargeAmountAdapter.setOnItemClickListener { _, _, position ->
            mRechargeAmountAdapter.setRechargeIndex(position, mRechargeAmountAdapter.getItem(position))
        }
        addTooBarOnOffsetChangedListener()
    }

    private fun addTooBarOnOffsetChangedListener() {
        val abAppBarLayout = findViewById<AppBarLayout>(R.id.appbar_layout_center)
        // The toolbar style follows the app bar: fully collapsed gives a white bar with dark text
        // and icons and shows the account row; any other state, null included, gives a transparent
        // bar with white text and hides it.
        abAppBarLayout?.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(
                appBarLayout: AppBarLayout?,
                state: State?,
                distance: Int
            ) {
                when (state) {
                    State.COLLAPSED -> {
                        // Light mode makes the status bar icons dark so they stay visible on the
                        // white toolbar.
                        BarUtils.setStatusBarLightMode(this@RechargeActivity, true)
                        findViewById<TextView>(R.id.tv_toolbar_user_name)
                            .setTextColor(ContextCompat.getColor(this@RechargeActivity, R.color.color_black))
                        findViewById<TextView>(R.id.tv_right_title)
                            .setTextColor(ContextCompat.getColor(this@RechargeActivity, R.color.color333333))
                        findViewById<ImageView>(R.id.iv_center_back)
                            .setImageResource(R.mipmap.icon_black_back)
                        findViewById<Toolbar>(R.id.fl_title_container)
                            .setBackgroundColor(ContextCompat.getColor(this@RechargeActivity, R.color.colorWhite))
                        findViewById<LinearLayout>(R.id.ll_account)
                            .visibility = View.VISIBLE
                    }
                    else -> {
                        BarUtils.setStatusBarLightMode(this@RechargeActivity, false)
                        findViewById<TextView>(R.id.tv_toolbar_user_name).setTextColor(
                            ContextCompat.getColor(this@RechargeActivity, R.color.colorWhite)
                        )
                        findViewById<TextView>(R.id.tv_right_title)
                            .setTextColor(ContextCompat.getColor(this@RechargeActivity, R.color.colorWhite))
                        findViewById<ImageView>(R.id.iv_center_back)
                            .setImageResource(R.mipmap.icon_white_back)
                        findViewById<Toolbar>(R.id.fl_title_container)
                            .setBackgroundColor(ContextCompat.getColor(this@RechargeActivity, R.color.transparent))
                        findViewById<LinearLayout>(R.id.ll_account)
                            .visibility = View.GONE
                    }
                }
            }
        })
    }

    private fun rechargeInit() {
        // Fetches the recharge setup: plan list, pay ways, optional first-recharge plan and an
        // HTML extra note.
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().rechargeInitV2(),
            object : ObserverResponseListener<BaseResponse<RechargeInfo>> {
                override fun onNext(t: BaseResponse<RechargeInfo>) {
                    if (t.isOk() && t.data != null) {
                        mRechargeAmountAdapter.setNewData(t.data.plan)
                        mPayWayAdapter.setNewData(t.data.payway)
                        // The first pay way is selected by default.
                        mPayWayAdapter.setRechargeIndex(0)
                        // Defaults to the first pay way and the last plan. setRechargeIndex with
                        // no item reads the last plan, if there is one.
                        mRechargeAmountAdapter.setRechargeIndex(
                            mRechargeAmountAdapter.data.size - 1
                        )
                        val firstPlan = t.data.first_plan
                        mFirstPlan = firstPlan
                        val builder = java.lang.StringBuilder()
                        // The first-recharge block is only made visible, filled and clickable when
                        // the server sends a first plan. Without one, tv_first_recharge has no
                        // click listener, so recharge type 1 cannot be started.
                        firstPlan?.let {
                            findViewById<ConstraintLayout>(R.id.cl_first_plan).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_charge_count).text =
                                String.format(
                                    getString(R.string.frist_recharge_quota),
                                    firstPlan.money,
                                    firstPlan.surplus
                                )
                            findViewById<TextView>(R.id.tv_amount).text =
                                firstPlan.amount
                            // Each explanation entry becomes its own line with a leading dot, e.g.
                            // ["a","b"] gives "·a\n·b\n".
                            for (list in firstPlan.explain) {
                                builder.append("·$list\n")
                            }
                            findViewById<TextView>(R.id.tv_rechage_des).text =
                                builder
                            findViewById<TextView>(R.id.tv_first_recharge).text =
                                "￥" + firstPlan.money
                            findViewById<TextView>(R.id.tv_first_recharge).setOnClickListener(this@RechargeActivity)
                        }
                        // Legacy HTML mode turns the server's markup into styled text for the note
                        // below the plans.
                        findViewById<TextView>(R.id.tv_extra_explain).text =
                            (HtmlCompat.fromHtml(t.data.extra_explain, HtmlCompat.FROM_HTML_MODE_LEGACY))
                    } else {
                        // A response that is not OK or has no data shows the server message and
                        // leaves the lists empty.
                        showMessage(t.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {

                }
            })
    }

    /**
     * Loads the current balance and writes it to both the header and the collapsed-toolbar account
     * view.
     */
    private fun loadBalance() {
        Api.getBaseModel()
            .subscribe(this, Api.getApiService().loadUserBalance(), object :
                ObserverResponseListener<BaseResponse<UserInfo.BalanceBean>> {
                override fun onNext(t: BaseResponse<UserInfo.BalanceBean>?) {
                    t?.let {
                        // A response that is not OK is dropped without any message.
                        if (!t.isOk()) {
                            return
                        }
                        t.data?.let {
                            findViewById<TextView>(R.id.tv_account_total).text = t.data.balance.toString()
                            // The cached login user object gets the new balance too, so other
                            // screens reading it see the updated value.
                            val loginUserInfo = UserDao.loginUserInfo()
                            loginUserInfo?.apply {
                                balance = t.data.balance
                            }
                            findViewById<TextView>(R.id.tv_account_balance).text = t.data.balance.toString()
                        }
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {

                }
            })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The recharge type must be set before payEvent, because rechargePay reads it to pick
            // which plan index to send.
            R.id.tv_first_recharge -> {// 首充
                mRechargeType = 1
                payEvent()
            }
            R.id.tv_immediately_recharge -> {// 普通充值
                mRechargeType = 2
                payEvent()
            }
            R.id.iv_center_back -> {//返回
                finish()
            }
            R.id.tv_forward -> {
                RechargeRecordActivity.actionRecharge(this)
            }
        }
    }

    /**
     * With no pay way loaded, getRechargeAmount returns null and the tap does nothing, not even
     * the analytics event.
     */
    private fun payEvent() {
        if (mPayWayAdapter.getRechargeAmount() == null) return
        UmengEvent.eventRecharge()
        // On the Meizu channel a login comes before payment; loginSuccess resumes with rechargePay
        // once it reports success.
        if (MzAppCenterPlatformManager.isMeiZuChannel()) {
            // 1001: request code of the Meizu login
            MzAppCenterPlatformManager.invokeSdkToLogin(this, 1001, loginSuccess)
        } else {
            rechargePay()
        }
    }

    /**
     * Shared by the direct SDK call and the path through onActivityResult. A failed login ends the
     * flow silently.
     */
    private val loginSuccess: (Boolean) -> Unit = {
        if (it) {
            rechargePay()
        }
    }

    /**
     * Delivered on the main thread because useEventBus is true. A successful WeChat payment
     * reloads the balance shown here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPaySuccess(event: EventWxPaySuccess) {
        if (event.status) {
            loadBalance()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1001 must match the request code passed to invokeSdkToLogin in payEvent. Only that
        // result goes to the Meizu manager; other codes go to the superclass.
        if (requestCode == 1001) {
            MzAppCenterPlatformManager.onOauthActivityResult(this, 1001, resultCode, data, loginSuccess)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun rechargePay() {
        // Request body: pay way tag, plan index and a vip flag that this screen always sends as
        // false.
        val data: HashMap<String, Any> = HashMap()
        data["payway"] = mPayWayAdapter.getRechargeAmount()!!.type.tag
        // For a first recharge the plan comes from mFirstPlan and is sent as a string; otherwise
        // it is the adapter's stored plan index sent as an Int.
        data["plan"] = if (mRechargeType == 1) mFirstPlan?.index.toString() else mRechargeAmountAdapter.getSelectIndex()
        data["vip"] = false
        // pay way value (1 支付宝, 2 微信, 5 魅族) -> PayProxy channel
        val payway = 
        when (mPayWayAdapter.getRechargeAmount()!!.type.value) {
            // The value is remapped, e.g. a pay way with value 2 logs "微信" and passes channel 1 to
            // PayProxy. Unknown values fall back to channel 2 without logging an event.
            1 -> {
                UmengEvent.eventPayNow("支付宝")
                2
            }
            2 -> {
                UmengEvent.eventPayNow("微信")
                1
            }
            5 -> {
                UmengEvent.eventPayNow("魅族")
                3
            }
            else -> {
                2
            }
        }
        // The loading shown here stays until PayProxy reports success or failure. onCheckPay
        // replaces its text while the result is confirmed.
        showLoading(getString(R.string.initiating_payment))
        PayProxy.pay(payway, data, this, object : PayResultListener {

            override fun onSuccess(data: String) {
                hideLoading()
                // A successful payment closes the screen, so the balance here is not reloaded on
                // this path.
                finish()
            }

            override fun onFailure(msg: String, isPay: Boolean) {
                hideLoading()
                // On failure the screen stays open and the message from the pay layer is shown.
                showMessage(msg)
            }

            override fun onCheckPay() {
                LogUtil.d("# PAYLOG.onCheckPay")
                showLoading(getString(R.string.check_pay_result))
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets the Meizu manager release its state when the page goes away.
        MzAppCenterPlatformManager.onMzDestroy()
    }

    override fun getLayoutId(): Int = R.layout.activity_recharge

    override fun useEventBus(): Boolean = true

    companion object {
        /**
         * Any Context works, since it only builds an explicit Intent to this activity and starts
         * it.
         */
        fun actionRecharge(activity: Context) {
            activity.startActivity(Intent(activity, RechargeActivity::class.java))
        }
    }

    /**
     * Pay way list: shows each type's name with an icon chosen by its value (2, 1 or 5) and marks
     * the row at selectIndex as selected.
     */
    private inner class PayWayAdapter :
        BaseQuickAdapter<RechargeInfo.PaywayBean, BaseViewHolder>(R.layout.item_recharge_type) {
        private var selectIndex = 0
        override fun convert(helper: BaseViewHolder, item: RechargeInfo.PaywayBean) {
            val tvPayWay = helper.getView<TextView>(R.id.tv_pay_way)
            tvPayWay.text = item.type.name
            when (item.type?.value) {
                2 -> {
                    tvPayWay.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_wx_icon, 0, 0, 0)
                }
                1 -> {
                    tvPayWay.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_zfb_icon, 0, 0, 0)
                }
                5 -> {
                    tvPayWay.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.img_meizu, 0, 0, 0)
                }
            }
            // Only the indicator view of the row at selectIndex is selected; a full refresh after
            // each change keeps the old row cleared.
            helper.getView<TextView>(R.id.tv_type).isSelected = selectIndex == helper.layoutPosition
        }

        fun setRechargeIndex(index: Int) {
            selectIndex = index
            notifyDataSetChanged()
        }

        fun getRechargeAmount(): RechargeInfo.PaywayBean? {
            // Returns the pay way at the chosen position, or null while the list is empty or not
            // yet loaded.
            return if (data.isNullOrEmpty()) null else data[selectIndex]
        }
    }

    /**
     * Plan grid. selectIndex is the highlighted position, while mSelectPlanIndex is the plan's own
     * index from the server, which is what the payment sends.
     */
    private inner class RechargeAmountAdapter :
        BaseQuickAdapter<RechargeInfo.PlanBean, BaseViewHolder>(R.layout.item_recharge_money) {
        private var selectIndex = 0
        private var mSelectPlanIndex = 0
        override fun convert(helper: BaseViewHolder, item: RechargeInfo.PlanBean) {
            helper.setText(R.id.tv_recharge_amount, item.amount.toString())
            helper.setText(R.id.tv_recharge_discount, "¥" + item.money)
            // The discount tag is shown only when the plan carries a non-empty vip text, and is
            // removed from layout otherwise.
            helper.setGone(R.id.tv_price_sale_tag, !TextUtils.isEmpty(item.extra.vip))
            helper.setText(R.id.tv_price_sale_tag, item.extra.vip)
            helper.itemView.isSelected = selectIndex == helper.adapterPosition
            // The hot icon uses visible or invisible rather than gone, so it keeps its space when
            // hidden.
            helper.setVisible(R.id.iv_hot_sale, item.isIs_hot)

            if (item.additional > 0) {
                helper.setVisible(R.id.tv_handsel_amount, true)
                helper.setText(R.id.tv_handsel_amount, "多送" + item.additional)
            } else {
                helper.setVisible(R.id.tv_handsel_amount, false)
            }
            // The gold box image is named after the item's position, e.g. position 2 loads
            // icon_gold_box_2. If the lookup throws, icon_gold_box_6 is used.
            val res = try {
                resources.getIdentifier(
                    "icon_gold_box_${helper.adapterPosition}",
                    "mipmap", packageName
                )
            } catch (e: Exception) {
                resources.getIdentifier("icon_gold_box_6", "mipmap", packageName)
            }
            helper.getView<ImageView>(R.id.iv_gold_amount).setImageResource(res)
        }

        /**
         * Called with no item, the stored plan index comes from the last plan in the list, and
         * stays unchanged if the list is empty. The highlighted position is still whatever index
         * was passed.
         */
        fun setRechargeIndex(index: Int, item: RechargeInfo.PlanBean? = null) {
            selectIndex = index
            if (item == null) {
                data.lastOrNull()?.let { mSelectPlanIndex = it.index }
            } else {
                mSelectPlanIndex = item.index
            }
            notifyDataSetChanged()
        }

        /**
         * Returns the server plan index, not the grid position; it stays 0 until a selection has
         * been made.
         */
        fun getSelectIndex(): Int {
            return mSelectPlanIndex
        }
    }

}
