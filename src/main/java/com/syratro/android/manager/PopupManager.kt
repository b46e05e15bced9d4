/*
 * Keeps at most one loading popup open, through a shared lazily built singleton that tracks the
 * current popup.
 */
package com.syratro.android.manager

import android.content.Context
import com.lxj.xpopup.core.BasePopupView
import com.syratro.android.utils.showLoadingPopup

class PopupManager private constructor() {

    companion object {

        val instance: PopupManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PopupManager()
        }

        var TAG = "PopupManager"
            private set
    }

    private var mLoadingPopup: BasePopupView? = null

    fun showLoading(context: Context, text: String, allowCancel: Boolean = true, callback: () -> Unit = {}) {
        // Dismisses any popup still showing first, so its reference isn't lost when replaced.
        hideLoading()
        mLoadingPopup = showLoadingPopup(context, allowCancel, text, callback)
        mLoadingPopup?.show()
    }

    fun hideLoading() {
        if (mLoadingPopup != null) {
            mLoadingPopup?.dismiss()
            mLoadingPopup = null
        }
    }
}
