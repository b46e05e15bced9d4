/*
 * Shows a centered popup with a two-column grid of labels fetched from the server and lets the
 * user check at most two of them. onCreate sets up the grid and adapter, then starts the request,
 * and a successful response replaces the adapter's list. Each tap flips an item's isCheck flag and
 * redraws that one cell. The adapter's checked filter drives both the two-label limit and the
 * confirm button, which passes the checked items to the constructor callback and closes the popup.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.user.ImageLabelInfo
import com.syratro.android.model.api.Api
import com.syratro.android.ui.widget.CommonItemDecoration
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCenterToast

class ImageLabelPopup : CenterPopupView {
    /**
     * Defaults to a no-op, so a popup built with only a context can still confirm without error.
     */
    private var mCallBack: (List<ImageLabelInfo>) -> Unit = {}
    constructor(context: Context) : super(context)
    constructor(context: Context, callBack: (List<ImageLabelInfo>) -> Unit) : this(context) {
        mCallBack = callBack
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iv_label_close).setOnClickListener {
            dismiss()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_image_label)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.addItemDecoration(CommonItemDecoration(0, 30, 20, 20))
        // Must be assigned before loadData runs, because the response handler writes into
        // mLabelAdapter and the lateinit field would throw if it were unset.
        mLabelAdapter = LabelAdapter()
        recyclerView.adapter = mLabelAdapter

        loadData()

        mLabelAdapter.setOnItemClickListener { _, _, position ->
            // At most two labels may be selected; unchecking is always allowed
            if (mLabelAdapter.loadCheckData().size > 1) {
                if (!mLabelAdapter.data[position].isCheck) {
                    showCenterToast("最多只能选择2个标签")
                    return@setOnItemClickListener
                }
            }
            // The isCheck flag on each item is the only record of the selection.
            mLabelAdapter.data[position].isCheck = !mLabelAdapter.data[position].isCheck
            mLabelAdapter.notifyItemChanged(position)
        }

        findViewById<TextView>(R.id.tv_confirm_label).setOnClickListener {
            val labels = mLabelAdapter.loadCheckData()
            // With nothing checked, the popup stays open and shows a toast instead of calling
            // back.
            if (labels.isNotEmpty()) {
                mCallBack.invoke(labels)
                dismiss()
            } else {
                showCenterToast("请至少选择一个形象标签")
            }
        }
    }

    private fun loadData() {
        Api.getBaseModel()
                .subscribe(context, Api.getApiService().loadBeautyLabel(), object : ObserverResponseListener<BaseResponse<List<ImageLabelInfo>>> {
                    override fun onNext(t: BaseResponse<List<ImageLabelInfo>>) {
                        // Only a successful response with non-null data replaces the list. In any
                        // other case the grid keeps its current contents.
                        if (t.isOk() && t.data != null) {
                            mLabelAdapter.setNewData(t.data)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    }

                })
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_imgage_label_popup
    }

    private lateinit var mLabelAdapter: LabelAdapter

    inner class LabelAdapter : BaseQuickAdapter<ImageLabelInfo, BaseViewHolder>(R.layout.item_image_label) {
        /**
         * Both branches set the background and the text colour because view holders are recycled.
         * Styling only the checked case would leave a reused cell looking checked.
         */
        override fun convert(helper: BaseViewHolder, item: ImageLabelInfo) {
            helper.setText(R.id.tv_image_label, item.text)
            if (item.isCheck) {
                helper.setBackgroundRes(R.id.tv_image_label, R.drawable.shape_label_selected)
                helper.setTextColor(R.id.tv_image_label, ContextCompat.getColor(mContext, R.color.color_white))
            } else {
                helper.setTextColor(R.id.tv_image_label, ContextCompat.getColor(mContext, R.color.color666666))
                helper.setBackgroundRes(R.id.tv_image_label, R.drawable.shape_label_normal)
            }
        }

        /**
         * Builds a new list of checked items on each call, in adapter order.
         */
        fun loadCheckData() = data.filter { it.isCheck == true }
    }
}
