/*
 * Shows the state of a submitted profile verification. The state arrives as an int extra, together
 * with a flag that says whether to go back to login. initView picks the image and message from
 * that state and fills in the service WeChat ID from UserDao. It also wires two buttons. One
 * copies that ID. The other either reopens the verification form (when rejected) or leaves,
 * optionally starting one-key login. Back closes every activity.
 */
package com.syratro.android.ui.activity.login

import android.app.Activity
import android.content.Intent
import androidx.core.text.HtmlCompat
import com.blankj.utilcode.util.ActivityUtils
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.model.user.UserConfig
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.mine.EditAuthenticateActivity
import com.syratro.android.utils.copyText
import com.syratro.android.utils.showCenterToast
import kotlinx.android.synthetic.main.activity_authenticate_result.*

/**
 * 资料填写提交审核 等待结果
 */
class AuthenticateResultActivity : BaseActivity() {

    companion object {

        private const val EXTRA_AUTHENTICATE_CONTENT = "extra_authenticate_content"
        private const val EXTRA_GO_LOGIN = "extra_go_login"

        /**
         * login defaults to true, so callers that omit it send the user to one-key login when
         * leaving.
         */
        fun actionAuthenticateResult(
            activity: Activity,
            value: Int,
            login: Boolean = true
        ) {
            activity.startActivity(
                Intent(activity, AuthenticateResultActivity::class.java).apply {
                    putExtra(EXTRA_AUTHENTICATE_CONTENT, value)
                    putExtra(EXTRA_GO_LOGIN, login)
                }
            )
        }
    }

    // Holds the state read in initView; the restore button reads it later to choose its action.
    private var mAuthenticateType: Int = 0

    override fun getPageName(): String {
        return getString(R.string.certification_result_page)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_authenticate_result
    }

    override fun initView() {
        tv_user_id.text = getString(R.string.txt_user_id) + ":" + UserDao.userId
        // A missing extra gives -1, which matches neither named state and falls to the "submitted"
        // branch.
        mAuthenticateType = intent.getIntExtra(EXTRA_AUTHENTICATE_CONTENT, -1)
        
        when (mAuthenticateType) {
            // authentication failed
            UserConfig.VERIFY_STATUS_NOT_APPROVED -> {
                tv_restore_login.text = getString(R.string.recertification)
                iv_authenticate_result.setImageResource(R.mipmap.img_authenticate_failed)
                // The rejected message is an HTML format string with the WeChat ID substituted, so
                // markup in the resource is rendered.
                tv_authenticate_result.text = HtmlCompat.fromHtml(
                    String.format(
                        getString(R.string.authenticate_result),
                        UserDao.serviceWechat
                    ),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                )
            }
            // under review
            UserConfig.VERIFY_STATUS_APPROVING -> {
                iv_authenticate_result.setImageResource(R.mipmap.img_authenticate_result)
                // Here the ID is simply appended, not formatted into the string.
                tv_authenticate_result.text =
                    getString(R.string.certification_review) + UserDao.serviceWechat
            }
            else -> {
                iv_authenticate_result.setImageResource(R.mipmap.img_authenticate_result)
                tv_authenticate_result.text =
                    String.format(
                        getString(R.string.certification_commit),
                        UserDao.serviceWechat
                    )
            }
        }

        // The toast appears only when copyText reports success.
        tv_copy_wechat.setOnClickListener {
            if (copyText(
                    this@AuthenticateResultActivity,
                    UserDao.serviceWechat
                )
            ) {
                showCenterToast(getString(R.string.txt_copy_successfully))
            }
        }

        tv_restore_login.setOnClickListener {
            if (mAuthenticateType == UserConfig.VERIFY_STATUS_NOT_APPROVED) {
                // Any of the user info may be null. Name falls back to "", birthday to "0" and
                // gender to -1 before they are passed to the edit form.
                UserDao.loginUserInfo().let {
                    EditAuthenticateActivity.actionAuthenticCate(
                        this,
                        it?.name?:"",
                        (it?.birthday?:"0").toString(),
                        it?.gender?: -1
                    )
                    // Closing here keeps this result page out of the back stack behind the edit
                    // form.
                    finish()
                }
            } else {
                // The extra defaults to true, matching the launcher's default.
                if (intent.getBooleanExtra(EXTRA_GO_LOGIN,true)){
                    OneKeyLoginActivity.actionOneKeyLogin()
                }
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // Back does not return to the previous screen; it finishes every open activity.
        ActivityUtils.finishAllActivities(true)
    }

}
