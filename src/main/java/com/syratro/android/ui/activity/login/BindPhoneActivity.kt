/*
 * Validates a phone number and a verification code typed by the user, then posts them to the
 * bind-phone API. Callers start the screen through actionBindPhone, and its boolean extra decides
 * whether a successful bind also sets RESULT_CODE before the activity finishes. On success the
 * stored logged-in user record gets the new mobile and a bind-complete flag saved. Sending the
 * code is handed to getCode from the base class, which receives the phone field and the send
 * button.
 */
package com.syratro.android.ui.activity.login

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.RegexUtils
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.setting.AccountSafetyActivity
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener

class BindPhoneActivity : BaseLoginActivity(), View.OnClickListener {

    companion object {
        private const val EXTRA_BIND_FLAG = "extra_bind_flag"
        const val REQUEST_CODE = 9876
        const val RESULT_CODE = 9877
        /**
         * The activity is started for a result with REQUEST_CODE. When flag stays false no result
         * is set, so the caller receives Android's default RESULT_CANCELED even after a successful
         * bind.
         */
        fun actionBindPhone(activity: Activity, flag:Boolean=false) {
            val intent = Intent(activity, BindPhoneActivity::class.java)
            intent.putExtra(EXTRA_BIND_FLAG, flag)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun getPageName(): String {
        return getString(R.string.bind_phone)
    }

    override fun initView(){
        super.initView()
        findViewById<TextView>(R.id.tv_login).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_send_code).setOnClickListener(this)
    }

    /**
     * The params map comes from onClick and must hold the "mobile" and "verify_code" keys. A
     * non-ok response shows the server message and keeps the screen open. The error callback shows
     * nothing.
     */
    private fun bindPhone(params: HashMap<String, String>) {
        Api.getBaseModel().subscribe(this, Api.getApiService().bindPhone(params),
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>) {
                    if (response.isOk()) {
                        // If no user is logged in, the safe-call chain skips the save, but the
                        // activity still finishes.
                        UserDao.loginUserInfo()?.apply { mobile = params["mobile"]; mobile_bind_completed = true }?.save()
                        if (intent.getBooleanExtra(EXTRA_BIND_FLAG, false)){
                            // This Intent only carries result data back to the caller; setResult
                            // does not start AccountSafetyActivity.
                            setResult(RESULT_CODE, Intent(this@BindPhoneActivity,
                                AccountSafetyActivity::class.java))
                        }
                        finish()
                    } else {
                        showMessage(response.message)
                    }
                }
                override fun onError(e: ExceptionHandle.ResponeThrowable) {

                }
            })
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.tv_login->{
                // The emptiness check runs on the untrimmed text. Input of spaces only passes
                // here, trims to "", and then fails isMobileExact, so the user sees
                // phone_is_error.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edt_phone).getText().toString())) {
                    showMessage(R.string.please_input_phone)
                    return
                }
                val mobile = findViewById<EditText>(R.id.edt_phone).getText().toString().trim()
                if (!RegexUtils.isMobileExact(mobile)) {
                    showMessage(R.string.phone_is_error)
                    return
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.edt_code).getText())) {
                    showMessage(R.string.please_input_code)
                    return
                }
                val code = findViewById<EditText>(R.id.edt_code).getText().toString().trim()
                val params = HashMap<String, String>()
                params["mobile"] = mobile
                params["verify_code"] = code
                bindPhone(params)
            }
            R.id.tv_send_code->{
                val phoneEdit = findViewById<EditText>(R.id.edt_phone)
                val sendTv = findViewById<TextView>(R.id.tv_send_code)
                getCode( phoneEdit,sendTv)
            }
        }
    }
}
