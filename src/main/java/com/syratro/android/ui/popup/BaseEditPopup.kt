/*
 * Shows a centered dialog that collects one line of text. The caller supplies a title, a maximum
 * length, an input type and a callback. A live counter shows the typed length against the limit.
 * Confirm passes the trimmed text to the callback only when it is not empty.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.syratro.android.R
import com.syratro.android.ui.view.BaseTextWatcher
import com.syratro.android.utils.showCenterToast

class BaseEditPopup(context: Context) : CenterPopupView(context) {

    private var mCallBack: (String) -> Unit = {}
    private var mTitle = ""
    /**
     * Cap on input length. It drives both the length filter and the "n/max" counter.
     */
    private var mLength = 30
    private var mInputType = InputType.TYPE_CLASS_TEXT

    constructor(
        context: Context,
        title: String,
        length: Int = 30,
        type: Int,
        callBack: (String) -> Unit
    ) : this(context) {
        mCallBack = callBack
        mTitle = title
        mLength = length
        mInputType = type
    }

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iv_edit_close).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_edit_title).text = "填写${mTitle}"
        val inputEdText = findViewById<EditText>(R.id.ed_input_content)
        inputEdText.hint = "请输入${mTitle}"
        inputEdText.inputType = mInputType
        val tvEdNum = findViewById<TextView>(R.id.tv_edit_num)
        tvEdNum.text = "0/${mLength}"
        // Replaces any existing filters, so the field cannot hold more than mLength characters;
        // with 30, the counter stops at 30/30.
        inputEdText.filters= arrayOf<InputFilter>(object : InputFilter.LengthFilter(mLength){})
        inputEdText.addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Runs after each edit, including deletions, so the counter always shows the
                // current length.
                tvEdNum.text = "${s?.length ?: 0}/${mLength}"
            }
        })

        findViewById<TextView>(R.id.tv_edit_confirm).setOnClickListener {
            // Trimmed before the check, so input of only spaces counts as empty and shows the
            // toast instead.
            val content = inputEdText.text.toString().trim()
            if (!TextUtils.isEmpty(content)) {
                mCallBack(content)
                dismiss()
            } else {
                showCenterToast("昵称不能为空")
            }
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_base_edit_popup
    }
}
