/*
 * Collects free-text feedback, shows a live character count, and sends the trimmed text to the
 * feedback API. Other screens open it through actionFeedBack. initView attaches the counter
 * watcher and the submit click. onClick checks the input and passes it to feedBack, which
 * subscribes through the base model with this activity. The screen closes only when the server
 * reports success.
 */
package com.syratro.android.ui.activity.setting

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.model.api.Api
import com.syratro.android.ui.view.BaseTextWatcher
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCustomToast
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedBackActivity : BaseActivity(), View.OnClickListener {
    companion object {
        fun actionFeedBack(activity: Activity) {
            val intent = Intent(activity, FeedBackActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun getPageName(): String = getString(R.string.prize_feedback_page)

    override fun initView() {
        edt_feedback.addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Falls back to "0/200" when the Editable is null. The count includes surrounding
                // whitespace, while submission trims it.
                tv_input_num.text = "${s?.length ?: 0}/200"
            }
        })
        tv_submit_feedback.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_submit_feedback -> {
                val feedBackStr = edt_feedback.text.toString().trim()
                // Input made only of whitespace trims to empty, so it shows the failure toast and
                // sends no request.
                if (TextUtils.isEmpty(feedBackStr)) {
                    showCustomToast(R.mipmap.icon_toast_failed, R.string.hint_input_feedback)
                    return
                }
                feedBack(feedBackStr)
            }
        }
    }

    private fun feedBack(content: String) {
        Api.getBaseModel()
            .subscribe(this,
                Api.getApiService().feedback(content),
                object : ObserverResponseListener<BaseResponse<Any>> {
                    override fun onNext(t: BaseResponse<Any>?) {
                        // The server message is shown whatever the outcome. Only when isOk() is
                        // true does the screen finish, so a null or failed response leaves the
                        // typed text in place.
                        showMessage(t?.message)
                        if (t?.isOk() == true) {
                            finish()
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                        showMessage(e?.localizedMessage)
                    }
                })
    }

    override fun getLayoutId(): Int = R.layout.activity_feedback
}
