/*
 * Runs a phone-number plus verification-code sign-in screen. Two text watchers keep the login
 * button enabled only while the trimmed phone text is 11 characters long and the code field is not
 * blank. The send-code click hands the phone field and button to the inherited getCode. The login
 * click checks the fields in order, builds a request map and passes it to phoneLogin. phoneLogin
 * subscribes to the phoneLogin API call, then either stores and forwards the returned user or
 * shows the server message.
 */
package com.syratro.android.ui.activity.login

import android.text.Editable
import android.text.TextUtils
import android.view.View
import com.blankj.utilcode.util.RegexUtils
import com.syratro.android.BaseApplication
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.user.LoginUserInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.view.BaseTextWatcher
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.getChannelId
import com.syratro.android.utils.progress.ObserverResponseListener
import kotlinx.android.synthetic.main.activity_mobile_login.*
import java.util.HashMap

class MobileLoginActivity : BaseLoginActivity(), View.OnClickListener {
    override fun getPageName(): String {
        return getString(R.string.phone_login)
    }

    override fun initView() {
        super.initView()
        tv_login.setOnClickListener(this)
        tv_send_code.setOnClickListener(this)
        edt_code.addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // s here is the code text, so the phone length is read from edt_phone, mirroring
                // the other watcher so the button state does not depend on which field changed
                // last; e.g. " 13800000000 " trims to 11 characters, so any non-blank code enables
                // the button.
                tv_login.isEnabled = edt_phone.text.trim().length == 11 && !TextUtils.isEmpty(s?.trim().toString())
            }
        })
        edt_phone.addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                tv_login.isEnabled = s?.trim()?.length == 11 && !TextUtils.isEmpty(edt_code.text.trim())
            }
        })

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mobile_login
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_send_code -> {
                getCode(edt_phone, tv_send_code)
            }
            R.id.tv_login -> {
                UmengEvent.eventLoginWay("其他手机号码登录")
                if (TextUtils.isEmpty(edt_phone.text)) {
                    showMessage(R.string.please_input_phone)
                    return
                }
                val phone = edt_phone.text.toString().trim()
                // A number that fails the exact mobile pattern still passes if it starts with "9":
                // "912" continues, "812" shows the error.
                if (!RegexUtils.isMobileExact(phone) && !phone.startsWith("9")) {
                    showMessage(R.string.phone_is_error)
                    return
                }
                if (TextUtils.isEmpty(edt_code.text)) {
                    showMessage(R.string.please_input_code)
                    return
                }
                val code = edt_code.text.toString().trim()
                val map = hashMapOf<String, String>()
                map["mobile"] = phone
                map["verify_code"] = code
                map["channel_id"] = getChannelId(this)
                // These entries are added after the fixed keys, so a matching key replaces mobile,
                // verify_code or channel_id; a null key or value is stored as the text "null".
                BaseApplication.getInstance().jplinkMap?.forEach { (t: String?, u: String?) ->
                    map[t.toString()] = u.toString()
                }

                phoneLogin(map)
            }
        }

    }

    private fun phoneLogin(map: HashMap<String, String>) {
        Api.getBaseModel().subscribe(this, Api.getApiService().phoneLogin(map),
                object : ObserverResponseListener<BaseResponse<LoginUserInfo>> {
                    override fun onNext(response: BaseResponse<LoginUserInfo>) {
                        // A failed status and an OK status with null data both fall to the else
                        // branch.
                        if (response.isOk() && response.data != null) {
                            val user = response.data
                            UserDao.login(user)

                            handleJump(user)
                        } else {
                            showMessage(response.message)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    }
                }, true, false)
    }
}
