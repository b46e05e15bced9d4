/*
 * Bottom sheet with two support contacts and a cancel row, and all of its click listeners are
 * attached once in onCreate through initView. The QQ row opens a chat through a URL scheme only
 * when the client is detected. The WeChat row copies an account string to the clipboard, and
 * cancel dismisses the sheet.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.BottomPopupView
import com.syratro.android.R
import com.syratro.android.model.user.UserDao
import com.syratro.android.utils.copyText
import com.syratro.android.utils.isQQClientAvailable
import com.syratro.android.utils.showCustomToast
import com.tencent.qcloud.tim.uikit.utils.ToastUtil

class CustomerPopup(context: Context) : BottomPopupView(context) {
    private var mCallBack: (position: String) -> Unit = {}
    private var mPlanPosition: String? = null
    private var mInviteId = "0"
    /**
     * The mIndex initializer below runs inside the primary constructor, before this body, so the
     * index assigned here is not reset to 0.
     */
    constructor(context: Context, index: Int, callBack: (position: String) -> Unit = {},) : this(context) {
        this.mCallBack = callBack
        this.mIndex = index
    }

    private var mIndex = 0

    override fun getImplLayoutId(): Int = R.layout.popu_customer

    override fun onCreate() {
        super.onCreate()
        initView()
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.ll_qq_customer).setOnClickListener {
            // The client check comes first so no chat intent is sent when the client is missing;
            // in that case a short toast is shown instead.
            if (isQQClientAvailable(context)) {
                val url = "mqqwpa://im/chat?chat_type=wpa&uin=100000000&version=1"
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } else {
                ToastUtil.toastShortMessage("未安装QQ，无法联系客服")
            }

        }
        findViewById<LinearLayout>(R.id.ll_wx_customer).setOnClickListener {
            // The toast appears only when copyText reports success; a failed copy gives no
            // feedback.
            if (copyText(context, UserDao.serviceWechat)) {
                showCustomToast(R.mipmap.icon_toast_success, "复制成功")
            }

        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

}
