/*
 * Shows the signed-in user's two balances and links to recharging and to a web page for diamonds.
 * The balance is fetched again on every onResume, so returning from the recharge screen or the web
 * page shows fresh numbers. Each successful fetch also writes the new balance into the stored
 * login user.
 */
package com.syratro.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.user.UserInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.login.BaseWebActivity
import com.syratro.android.ui.activity.wallet.recharge.RechargeActivity
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.getKtString
import com.syratro.android.utils.progress.ObserverResponseListener

class MineWalletActivity : BaseActivity(), View.OnClickListener {

    /**
     * Views are looked up once in initView and held as nullable fields, so the later callbacks
     * touch them only through safe calls.
     */
    private var container1: ConstraintLayout? = null
    private var container2: ConstraintLayout? = null
    private var tv_diamonds_num: TextView? = null
    private var tv_goldcoin_num: TextView? = null

    companion object {
        fun actionWallet(activity: Activity) {
            activity.startActivity(Intent(activity, MineWalletActivity::class.java))
        }
    }

    override fun initView() {
        container1 = findViewById(R.id.container1)
        container2 = findViewById(R.id.container2)
        tv_goldcoin_num = findViewById(R.id.tv_goldcoin_num)
        tv_diamonds_num = findViewById(R.id.tv_diamonds_num)
        container1?.setOnClickListener(this)
        container2?.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        loadBalance()
    }

    override fun getPageName(): String {
        return getKtString(R.string.my_purse)
    }

    // Refreshes the cached user balance and the displayed coin and diamond amounts
    private fun loadBalance() {
        Api.getBaseModel().subscribe(this@MineWalletActivity,
                Api.getApiService().loadUserBalance(), object :
                ObserverResponseListener<BaseResponse<UserInfo.BalanceBean>> {
            override fun onNext(t: BaseResponse<UserInfo.BalanceBean>?) {
                if (t != null && t.isOk() && t.data != null) {
                    // When no user is logged in, loginUserInfo returns null, so the save is
                    // skipped but the amounts are still displayed.
                    val user = UserDao.loginUserInfo()
                    user?.balance = t.data.balance
                    user?.saveOrUpdateAsync()
                    // The gold coin text shows balance while the diamond text shows
                    // withdraw_balance; only balance is copied into the stored user.
                    tv_goldcoin_num?.text = t.data.balance.toString()
                    tv_diamonds_num?.text = t.data.withdraw_balance.toString()
                }
            }

            // A failed request leaves the previously displayed amounts unchanged and shows no
            // message.
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
            }
        }, true, false)
    }

    override fun onClick(view: View?) {
        // container1 opens recharge; container2 opens the diamond page in the in-app web view.
        if (view?.id == R.id.container1) {
            RechargeActivity.actionRecharge(this)
        } else if (view?.id == R.id.container2) {
            BaseWebActivity.actionWebView(this, "https://h5.wallet.example/pages/user/diamond/diamond")
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_mine_wallet
}
