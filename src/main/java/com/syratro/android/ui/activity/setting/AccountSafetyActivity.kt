/*
 * Shows the account's phone binding and its WeChat and QQ bindings, and starts the binding flows.
 * The phone number comes from the locally stored login user. The other two come from a server
 * call, whose result is kept in mBindInfo. Tapping a row opens the phone-binding screen or starts
 * a login of that type with the bind flag. The matching activity result then shows the phone
 * again.
 */
package com.syratro.android.ui.activity.setting

import android.app.Activity
import android.content.Intent
import android.view.View
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.user.BindInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.LoginType
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.login.BaseLoginActivity
import com.syratro.android.ui.activity.login.BindPhoneActivity
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import kotlinx.android.synthetic.main.activity_account_safety.*

/**
 * Account security: the bound phone and the WeChat/QQ bindings.
 */
class AccountSafetyActivity : BaseLoginActivity(), View.OnClickListener {

    companion object {
        fun actionAccountSafety(activity: Activity) {
            activity.startActivity(Intent(activity, AccountSafetyActivity::class.java))
        }
    }

    // Null until getBinged gets an OK reply with data. While it is null, both the WeChat and QQ
    // rows count as unbound, so tapping them starts a bind.
    private var mBindInfo: BindInfo? = null

    override fun getLayoutId(): Int = R.layout.activity_account_safety

    override fun getPageName(): String = getString(R.string.account_safety_page)

    override fun initView() {
        super.initView()
        ll_bind_phone.setOnClickListener(this)
        ll_bind_wechat.setOnClickListener(this)
        ll_bind_qq.setOnClickListener(this)
        showPhone()
        getBinged()
    }

    private fun showPhone() {
        val mobile = UserDao.loginUserInfo()?.mobile
        tv_phone_status.text = if (mobile.isNullOrEmpty()) getString(R.string.not_bound) else mobile
    }

    /**
     * Loads the WeChat/QQ bindings; also called after a bind succeeds.
     */
    fun getBinged() {
        Api.getBaseModel().subscribe(this, Api.getApiService().getBinded(), object : ObserverResponseListener<BaseResponse<BindInfo>> {
            override fun onNext(response: BaseResponse<BindInfo>) {
                if (response.isOk() && response.data != null) {
                    mBindInfo = response.data
                    tv_wechat_status.text = getString(if (response.data.weixin) R.string.bound else R.string.not_bound)
                    tv_qq_status.text = getString(if (response.data.qq) R.string.bound else R.string.not_bound)
                } else {
                    showMessage(response.message)
                }
            }

            // Network errors are ignored, so the status texts keep their layout defaults and
            // mBindInfo keeps its previous value.
            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_bind_phone -> BindPhoneActivity.actionBindPhone(this, true)
            // The `!= true` test starts a bind unless the server reported WeChat as bound. It also
            // covers mBindInfo still being null, so a tap before the load finishes still starts a
            // bind.
            R.id.ll_bind_wechat -> if (mBindInfo?.weixin != true) login(LoginType.WEIXIN, true)
            R.id.ll_bind_qq -> if (mBindInfo?.qq != true) login(LoginType.QQ, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this pair of request and result codes refreshes the phone text. The refresh reads
        // the stored login user again rather than any data in the returned intent.
        if (requestCode == BindPhoneActivity.REQUEST_CODE && resultCode == BindPhoneActivity.RESULT_CODE) {
            showPhone()
        }
    }
}
