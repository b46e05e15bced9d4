/*
 * Bottom popup telling the user that a free allowance or the balance has run out, and offering
 * ways to continue. Callers usually go through the companion helpers, which pick a title and
 * choose which of the recharge, VIP and task rows to show. onCreate applies those flags and routes
 * every button to onClick. A tap opens the matching screen or web page and then reports one of the
 * click constants to the callback.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.syratro.android.R
import com.syratro.android.ui.activity.login.BaseWebActivity
import com.syratro.android.ui.activity.wallet.recharge.NobleCenterActivity
import com.syratro.android.ui.activity.wallet.recharge.RechargeActivity

/**
 * @description: 免费结束弹窗
 * @param title 标题
 * @param showRecharge 显示充值
 * @param showVip 显示VIP
 * @param showTask 显示任务
 * @param callback 回调
 */
class FreeEndPopup(context: Context,
private val title:String,
private val showTask:Boolean,
private val showRecharge:Boolean,
private val showVip:Boolean,
    private val callback: (type:Int) -> Unit
): BottomPopupView(context), View.OnClickListener{

    /**
     * Values passed to the callback to say which option was tapped.
     */
    companion object{
        const val RECHARGE_CLICK = 0
        const val VIP_CLICK = 1
        const val TASK_CLICK = 2
        const val INVITE_CLICK = 3

        /**
         * 展示popup
         * @param callback 点击回调
         */
        fun show(context: Context, title:String, showTask:Boolean=true,showRecharge:Boolean=true,showVip:Boolean=false, callback: (type:Int) -> Unit){
            // The flags are positional in constructor order (title, showTask, showRecharge,
            // showVip), so with the defaults task and recharge are shown and VIP is hidden.
            XPopup.Builder(context)
                .asCustom(
                    FreeEndPopup(context,title, showTask,showRecharge,showVip,callback))
                .toggle()
        }

        /**
         * 消息免费次数已用完
         */
        fun showForFreeMessage(context: Context,callback: (type:Int) -> Unit){
            // Task and VIP are shown, recharge is hidden.
            show(context,"今日免费聊天次数已用完",true,false,true,callback)
        }

        /**
         * 通话免费次数已用完
         */
        fun showForFreeCall(context: Context,callback: (type:Int) -> Unit){
            // Task and recharge are shown, VIP is hidden; showForNoFunds uses the same flags with
            // a title the caller may replace.
            show(context,"免费通话次数已用完",true,true,false,callback)
        }

        /**
         * 无余额
         */
        fun showForNoFunds(context: Context,title: String="您的余额不足了",callback: (type:Int) -> Unit){
            show(context,title,true,true,false,callback)
        }
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<LinearLayout>(R.id.ll_recharge).visibility = if (showRecharge) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_vip).visibility = if (showVip) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_task).visibility = if (showTask) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<Button>(R.id.btn_vip).setOnClickListener(this)
        findViewById<Button>(R.id.btn_recharge).setOnClickListener(this)
        findViewById<Button>(R.id.btn_task).setOnClickListener(this)
        // The invite link is wired whatever the three flags are.
        findViewById<TextView>(R.id.tv_invite).setOnClickListener(this)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_free_end
    }

    override fun onClick(p0: View?) {
        // A null view or any other id does nothing, and no branch here dismisses the popup.
        when (p0?.id) {
            R.id.btn_vip -> {
                context.let { NobleCenterActivity.actionNoble(context) }
                callback(VIP_CLICK)
            }
            R.id.btn_recharge -> {
                context.let { RechargeActivity.actionRecharge(context) }
                callback(RECHARGE_CLICK)
            }
            R.id.btn_task -> {
                // Task and invite open fixed web pages in BaseWebActivity rather than native
                // screens.
                BaseWebActivity.actionWebView(context,"https://h5.app.example/pages/task/index")
                callback(TASK_CLICK)
            }
            R.id.tv_invite -> {
               BaseWebActivity.actionWebView(context,"https://h5.app.example/pages/invite/index")
                callback(INVITE_CLICK)
            }
        }
    }
}
