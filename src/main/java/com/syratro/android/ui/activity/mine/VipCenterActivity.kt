/*
 * Shows VIP privileges and priced plans fetched by one server call, then starts a purchase when
 * the charge button is tapped. loadData fills mPaywayList and both grids, and tapping a price item
 * stores that plan's days in mPlanPosition. On the Meizu channel the button first runs the SDK
 * login with request code 1001; its result reaches loginSuccess, either directly or through
 * onActivityResult, and loginSuccess pays with the first pay way via PayProxy. On other channels a
 * PayWayPopup opens with the plan, pay ways and invite id, and both paths need a chosen plan and a
 * non-empty pay way list.
 */
package com.syratro.android.ui.activity.mine

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.common.pay.MzAppCenterPlatformManager
import com.syratro.android.common.pay.PayProxy
import com.syratro.android.common.pay.PayResultListener
import com.syratro.android.entity.wallet.recharge.VipInfo
import com.syratro.android.model.api.Api
import com.syratro.android.ui.adapter.NobleAdapter
import com.syratro.android.ui.adapter.NoblePriceAdapter
import com.syratro.android.ui.popup.PayWayPopup
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCenterLongToast
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showLoadingPopup

class VipCenterActivity : BaseActivity() {


    private lateinit var mNobleAdapter: NobleAdapter
    private lateinit var mNoblePriceAdapter: NoblePriceAdapter
    /**
     * Holds the selected plan's days as text; it stays empty until a price item is tapped, and
     * both purchase paths refuse to go on while it is empty.
     */
    private var mPlanPosition = ""
    private var mLoadingPopup: BasePopupView? = null
    private var mPaywayList: List<VipInfo.PaywayBean> = mutableListOf()
    private var mNoblePlanList: List<VipInfo.PlanBean> = mutableListOf()

    companion object {

        // inviteId defaults to "0", the same fallback initView uses when the extra is absent, and
        // it is only forwarded to PayWayPopup.
        fun actionVipCenter(activity: Context, inviteId: String = "0") {
            activity.startActivity(Intent(activity, VipCenterActivity::class.java).apply {
                putExtra(EXTRA_INVITE_ID, inviteId)
            })
        }


        private const val EXTRA_INVITE_ID = "extra_invite_id"
    }

    override fun getPageName(): String {
        return getString(R.string.txt_nobel_center_page)
    }

    override fun initView() {
        val inviteId = intent.getStringExtra(EXTRA_INVITE_ID) ?: "0"
        initVipBenefitRecycler()
        loadData()
        findViewById<TextView>(R.id.tv_charge_noble).setOnClickListener {
            UmengEvent.eventBecomeVip()
            // Meizu builds log in first and do not open the pay way popup; payment then happens
            // inside loginSuccess.
            if (MzAppCenterPlatformManager.isMeiZuChannel()) {
                MzAppCenterPlatformManager.invokeSdkToLogin(this@VipCenterActivity, 1001, loginSuccess)
            } else {
                // Blocks purchases tapped before loadData has delivered pay ways or before any
                // plan is chosen.
                if (TextUtils.isEmpty(mPlanPosition) || mPaywayList.isEmpty()) {
                    showCenterLongToast(getString(R.string.select_a_recharge_plan))
                } else {

                    XPopup.Builder(this@VipCenterActivity)
                        .enableDrag(false)
                        .popupAnimation(PopupAnimation.TranslateFromBottom)
                        .asCustom(PayWayPopup(this@VipCenterActivity, 0, mPlanPosition, mPaywayList,inviteId))
                        .show()
                }
            }

        }
    }

    private fun initVipBenefitRecycler() {
        mNobleAdapter = NobleAdapter()
        findViewById<RecyclerView>(R.id.recycler_vip_benefit).apply {
            // Both grids use three columns and have nested scrolling off, so they scroll with the
            // enclosing page.
            layoutManager = GridLayoutManager(this@VipCenterActivity, 3)
            isNestedScrollingEnabled = false
            addItemDecoration(CommonItemDecoration(60))
            adapter = mNobleAdapter
        }

        mNoblePriceAdapter = NoblePriceAdapter()
        findViewById<RecyclerView>(R.id.recycler_vip_price).apply {
            layoutManager = GridLayoutManager(this@VipCenterActivity, 3)
            isNestedScrollingEnabled = false
            addItemDecoration(CommonItemDecoration(0, 0, 40, 40))
            adapter = mNoblePriceAdapter
        }

        // setSelectIndex returns the tapped item, whose days become mPlanPosition; for example, a
        // 30-day item gives "30".
        mNoblePriceAdapter.setOnItemClickListener { _, _, position ->
            mPlanPosition = mNoblePriceAdapter.setSelectIndex(position).days.toString()
        }
    }

    private fun loadData() {
        Api.getBaseModel()
            .subscribe(this, Api.getApiService().vipInit(), object : ObserverResponseListener<BaseResponse<VipInfo>> {
                override fun onNext(t: BaseResponse<VipInfo>) {
                    // A failed status or a null data body only shows the server message, leaving
                    // the grids and lists untouched.
                    if (t.isOk() && t.data != null) {
                        mPaywayList = t.data.payway
                        mNoblePlanList = t.data.plan
                        // The heading shows how many privileges were returned; five privileges
                        // give "5" in the vip_exclusive text.
                        findViewById<TextView>(R.id.tv_noble_level_num)
                            .text = String.format(getString(R.string.vip_exclusive), t.data.privileges.size.toString())
                        // Every privilege is marked enabled before it is handed to the benefit
                        // grid.
                        t.data.privileges.forEach {
                            it.enable = true
                        }
                        // The price grid shows the money entries of the first plan only.
                        mNoblePriceAdapter.setNewData(t.data.plan[0].money)
                        mNobleAdapter.setNewData(t.data.privileges)
                    } else {
                        showMessage(t.message)
                    }

                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    showMessage(e.localizedMessage)
                }
            }, true, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vip_center
    }

    /**
     * 魅族登录成功回调
     */
    private val loginSuccess: ((Boolean) -> Unit) = { success ->
        if (success && !TextUtils.isEmpty(mPlanPosition) && mPaywayList.isNotEmpty()) {
            //魅族支付不需要展示支付渠道，设置默认支付渠道
            val paywayBean = mPaywayList[0]
            // The popup is kept in a field so the pay callbacks can dismiss it later.
            mLoadingPopup = showLoadingPopup(this@VipCenterActivity, true, getString(R.string.initiating_payment))
            mLoadingPopup?.show()
            val params = HashMap<String, Any>().apply {
                this["payway"] = paywayBean.type.tag
                // The plan is sent as "0:" plus the days, so a 30-day choice sends "0:30".
                this["plan"] = "0:$mPlanPosition"
                this["vip"] = true
            }
            // The outcome arrives through exactly one of the listener methods below, and each of
            // them dismisses the current loading popup.
            PayProxy.pay(3, params, this@VipCenterActivity, object : PayResultListener {
                override fun onSuccess(msg: String) {
                    showCenterToast(msg)
                    mLoadingPopup?.dismiss()
                    //充值成功刷新会员
                    MzAppCenterPlatformManager.loadUserVipLevel(this@VipCenterActivity)
                }

                override fun onFailure(msg: String, isNeedRePay: Boolean) {
                    showCenterToast(msg)
                    mLoadingPopup?.dismiss()
                }

                // Swaps the payment popup for one showing check_pay_result, created with false
                // instead of true; because it replaces mLoadingPopup, a later onSuccess or
                // onFailure dismisses it.
                override fun onCheckPay() {
                    mLoadingPopup?.dismiss()
                    mLoadingPopup = showLoadingPopup(this@VipCenterActivity, false, getString(R.string.check_pay_result))
                }
            })
        }
    }

    /**
     * Requests a translucent status bar from the base activity.
     */
    override fun getTranslucentStatus(): Boolean {
        return true
    }

    /**
     * Returns false rather than null for the base activity's dark mode setting.
     */
    override fun getDarkMode(): Boolean? {
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1001 matches the request code given to invokeSdkToLogin, so that result goes to the
        // Meizu SDK with loginSuccess; any other code reaches the base class.
        if (requestCode == 1001)
            MzAppCenterPlatformManager.onOauthActivityResult(this, 1001, resultCode, data, loginSuccess)
        else
            super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Meizu platform teardown runs after the base activity's own cleanup.
        MzAppCenterPlatformManager.onMzDestroy()
    }

}
