/*
 * A bottom popup that fetches all user tags from the server and lists the ones of its kind, one
 * row per tag. onCreate wires the cancel button and starts the request. The reply builds the rows
 * in showTags. Tapping a row passes its tag to callBack and then dismisses the popup.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.lxj.xpopup.core.BottomPopupView
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.user.BeautyBean
import com.syratro.android.entity.user.UserTagInfo
import com.syratro.android.model.api.Api
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener

/**
 * Bottom list of the user tags of one kind from tag/user: type 11 = constellation, 12 = job.
 * Tapping a row hands its tag to the callback and closes the list.
 */
class ModifySelectPopup(context: Context, private val type: Int, private val callBack: (BeautyBean) -> Unit) :
    BottomPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.layout_modify_select_popup

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_select_cancel).setOnClickListener { dismiss() }
        Api.getBaseModel().subscribe(context, Api.getApiService().loadUserTag(),
            object : ObserverResponseListener<BaseResponse<UserTagInfo>> {
                override fun onNext(t: BaseResponse<UserTagInfo>) {
                    val data = t.data ?: return
                    // Only type 12 selects job tags. Every other value, not just 11, shows the
                    // constellation list, and a missing list shows no rows.
                    showTags((if (type == 12) data.job else data.constellation) ?: emptyList())
                }

                // A failed request leaves the list empty, with only cancel to tap.
                override fun onError(e: ExceptionHandle.ResponeThrowable) {}
            })
    }

    private fun showTags(tags: List<BeautyBean>) {
        val container = findViewById<LinearLayout>(R.id.ll_select_container)
        for (tag in tags) {
            // Each row is inflated against the container but not attached to it. The item's layout
            // params then apply, and addView below adds it exactly once.
            val view = LayoutInflater.from(context).inflate(R.layout.layout_item_popup, container, false) as TextView
            view.text = tag.text
            view.setOnClickListener {
                callBack(tag)
                dismiss()
            }
            container.addView(view)
        }
    }
}
