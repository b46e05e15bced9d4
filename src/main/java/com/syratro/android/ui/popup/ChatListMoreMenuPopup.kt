/*
 * Small menu attached to a given view, with one entry that clears conversations. show toggles it
 * through XPopup, anchored to attachView and shifted 40dp on x, and returns it so the caller can
 * set clearConversationListener. Clicking the entry forwards the click to that listener, when set,
 * and then dismisses the menu.
 */
package com.syratro.android.ui.popup

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.AttachPopupView
import com.syratro.android.R

class ChatListMoreMenuPopup(context: Context) : AttachPopupView(context), View.OnClickListener {

    companion object {

        fun show(context: Context,
                 attachView: View
        ): ChatListMoreMenuPopup {
            return ChatListMoreMenuPopup(context).apply {
                XPopup.Builder(context)
                        .atView(attachView)
                        .offsetX(SizeUtils.dp2px(40f))
                        .asCustom(this)
                        .toggle()
            }
        }
    }


    /**
     * When null, clicking the entry only dismisses the menu.
     */
    var clearConversationListener: View.OnClickListener? = null


    override fun onCreate() {
        super.onCreate()

        findViewById<LinearLayout>(R.id.ll_clear_conversation).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.ll_clear_conversation -> {
                clearConversationListener?.onClick(v)
                dismiss()
            }

        }
    }

    override fun getImplLayoutId() = R.layout.popup_chat_list_more_menu

}
