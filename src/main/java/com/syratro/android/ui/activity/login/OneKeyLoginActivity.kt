package com.syratro.android.ui.activity.login

import android.content.Intent
import android.view.View
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.model.user.LoginType
import kotlinx.android.synthetic.main.activity_one_key_login.*

/**
 * Login landing: one-key (carrier) login, phone login, WeChat and QQ login, and the agreements.
 */
class OneKeyLoginActivity : BaseLoginActivity(), View.OnClickListener {

    companion object {
        /**
         * Starts the login screen in a fresh task, so nothing from the old session stays under it.
         */
        fun actionOneKeyLogin() {
            val intent = Intent(BaseApplication.getInstance(), OneKeyLoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            BaseApplication.getInstance().startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_one_key_login

    override fun getPageName(): String = getString(R.string.one_key_login_page)

    override fun initView() {
        super.initView()
        tv_one_key_login.setOnClickListener(this)
        tv_phone_login.setOnClickListener(this)
        tv_wechat_login.setOnClickListener(this)
        tv_qq_login.setOnClickListener(this)
        tv_user_agreement.setOnClickListener(this)
        tv_privacy_policy.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // No carrier one-key SDK is present, so this way of logging in is reported unavailable.
            R.id.tv_one_key_login -> showMessage(R.string.one_key_login_unavailable)
            R.id.tv_phone_login -> startActivity(Intent(this, MobileLoginActivity::class.java))
            R.id.tv_wechat_login -> login(LoginType.WEIXIN, false)
            R.id.tv_qq_login -> login(LoginType.QQ, false)
            R.id.tv_user_agreement -> BaseWebActivity.actionWebView(this, "https://h5.app.example/html/usage.html")
            R.id.tv_privacy_policy -> BaseWebActivity.actionWebView(this, "https://h5.app.example/html/privacy.html")
        }
    }
}
