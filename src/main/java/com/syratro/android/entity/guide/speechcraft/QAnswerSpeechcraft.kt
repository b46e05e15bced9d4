/*
 * Renders a QAnswer-type message as one text view holding the picked answer, taken from answers at
 * the stored index with negatives clamped to 0, so answer -1 shows answers[0].
 */
package com.syratro.android.entity.guide.speechcraft

import android.content.Context
import com.syratro.android.entity.guide.speechcraft.bean.Bean
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import kotlin.math.max

class QAnswerSpeechcraft(bean: Bean) : TextSpeechcraft(bean) {

    override fun renderTo(
        context: Context,
        parent: ICustomMessageViewGroup,
        info: MessageInfo?
    ) {
        val textView = createTextView(context)
        (bean.rawText as Bean.QAnswerText?)?.let {
            // If rawText is null, answers is null or the index is past the end, the text stays as
            // createTextView set it, but the view is still added.
            it.data.answers?.let { answers ->
                answers.getOrNull(max(0, it.data.answer))?.let { answer ->
                    textView.text = answer
                }
            }
        }
        parent.addMessageContentView(textView)
    }

}
