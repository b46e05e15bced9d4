/*
 * Shows a speechcraft entry as plain text. renderTo builds a TextView holding the bean's text and
 * adds it as the message content of the given view group; the message info is not used. The view
 * is wrap-content sized, vertically centred and padded 14dp on the sides and 10dp above and below.
 * The class is open and createTextView is public, so subclasses can call it.
 */
package com.syratro.android.entity.guide.speechcraft

import android.content.Context
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.syratro.android.entity.guide.speechcraft.bean.Bean
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo

open class TextSpeechcraft (bean: Bean): Speechcraft(bean) {
    fun createTextView(context: Context): TextView {
        // 创建文字视图
        val textView = TextView(context)
        textView.text = bean.text
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // CENTER_VERTICAL only takes effect when the view ends up inside a RelativeLayout.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        textView.layoutParams = layoutParams
        textView.setPadding(SizeUtils.dp2px(14f), SizeUtils.dp2px(10f), SizeUtils.dp2px(14f), SizeUtils.dp2px(10f))
        return textView
    }

    override fun renderTo(context: Context, parent: ICustomMessageViewGroup, info: MessageInfo?) {
        parent.addMessageContentView(createTextView(context))
    }
}
