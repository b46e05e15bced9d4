/*
 * Shows a centered consent dialog. Two marked phrases in its text open web pages, and two buttons
 * report agreement or refusal to a callback before the dialog closes. showPopup displays it so
 * that back presses and outside touches cannot dismiss it, which leaves the two buttons as the way
 * out.
 */
package com.syratro.android.ui.popup

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.applyLinks
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.login.BaseWebActivity

@SuppressLint("ViewConstructor")
class PrivacyProtectPopup(context: Context) : CenterPopupView(context), View.OnClickListener {

    /**
     * This is lateinit, so the popup must be built with the two-argument constructor; otherwise
     * tapping either button throws when the callback is read.
     */
    private lateinit var mCallBack: (Boolean) -> Unit

    constructor(context: Context, callBack: ((Boolean) -> Unit)) : this(context) {
        this.mCallBack = callBack
    }

    override fun getImplLayoutId(): Int = R.layout.layout_privacy_protect_popup

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.action_agree_privacy).setOnClickListener(this)
        findViewById<TextView>(R.id.action_unagree_privacy).setOnClickListener(this)

        // Link finds this literal text inside the content TextView, colors it with the accent
        // color and bolds it, and opens the service agreement page when tapped.
        val serviceLink = Link("《服务协议》")
            .setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent))
            .setBold(true)
            .setUnderlined(false)
            .setOnClickListener {
                BaseWebActivity.actionWebView(context, "https://h5.app.example/html/usage.html");
            }
        val privacyLink = Link("《隐私政策》")
            .setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent))
            .setBold(true)
            .setUnderlined(false)
            .setOnClickListener {
                BaseWebActivity.actionWebView(context, "https://h5.app.example/html/privacy.html");
            }
        // Both links apply to the same TextView, so the content text must contain both phrases
        // exactly for them to become clickable.
        findViewById<TextView>(R.id.tv_privacy_policy_content).applyLinks(serviceLink, privacyLink)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.action_agree_privacy -> {
                // The flag is cleared before the callback runs, so the callback already sees the
                // updated state.
                UserDao.firstEnter = false
                mCallBack(true)
            }
            R.id.action_unagree_privacy -> {
                mCallBack(false)
            }
        }
        // Dismissal follows any click handled here, including ids that match neither button.
        dismiss()
    }

}

/**
 * toggle() shows the popup when it is not already showing.
 */
fun PrivacyProtectPopup.showPopup(context: Context) {
    XPopup.Builder(context)
        .dismissOnBackPressed(false)
        .dismissOnTouchOutside(false)
        .asCustom(this)
        .toggle()
}
