/*
 * Renders a question-and-answer chat message as a question line plus one radio button per answer,
 * and turns a click into an answer message. renderTo fills the lateinit fields and mBeanBody, so
 * it must run before doAnswer, which reads mBeanBody. A click stores the chosen index in the
 * shared bean data and hides the options. doAnswer then records the choice locally through
 * QAAnswerSelected, sends the answer message or skips sending, and on success asks the server to
 * reply to the sender. The stored record keeps the options hidden the next time the same message
 * is rendered.
 */
package com.syratro.android.entity.guide.speechcraft

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SizeUtils.dp2px
import com.syratro.android.R
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.guide.speechcraft.bean.Bean
import com.syratro.android.manager.MessageManager
import com.syratro.android.model.api.Api
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.logd
import com.syratro.android.utils.loge
import com.syratro.android.utils.requestApi
import com.syratro.android.utils.progress.ObserverResponseListener
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import org.litepal.LitePal
import org.litepal.crud.LitePalSupport
import org.litepal.exceptions.LitePalSupportException
import kotlin.math.max

class QASpeechcraft(bean: Bean) : Speechcraft(bean) {

    /**
     * All four are set only inside renderTo; reading them before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mItemContainer: View
    private lateinit var mItemTitleView: TextView
    private lateinit var mItemOptionsView: RadioGroup
    private lateinit var mBeanBody: Bean.QAText

    override fun renderTo(
        context: Context,
        parent: ICustomMessageViewGroup,
        info: MessageInfo?) {
        mItemContainer = LayoutInflater.from(context).inflate(
                R.layout.item_chat_true_words, null, false
        )
        mItemContainer.setPadding(dp2px(14f), dp2px(10f), dp2px(14f), dp2px(10f))
        mItemTitleView = mItemContainer.findViewById(R.id.tv_question)
        // Throws ClassCastException when rawText is not a QAText.
        mBeanBody = bean.rawText as Bean.QAText
        mItemTitleView.text = "Q: ${mBeanBody.data.question}"
        logd(TAG, "timestamp: ${info?.timMessage?.timestamp}")

        // The !! throws NullPointerException for a null info or timMessage, so callers must pass a
        // message; later lines use info without safe calls.
        val msgID = info?.timMessage!!.msgID
        val selected = QAAnswerSelected.get(msgID)
        // 自己发送的消息或已作答，不显示选项
        if (!info.isSelf && selected == null) {
            mItemOptionsView = mItemContainer.findViewById(R.id.rg_options)
            // The index i is stored, not the text, so answers and answer_reply have to stay
            // index-aligned.
            mBeanBody.data.answers.indices.forEach { i ->
                val radio = LayoutInflater.from(context).inflate(
                        R.layout.radio_chat_option, null, false
                ) as RadioButton
                radio.text = mBeanBody.data.answers[i]
                // The click writes i into the shared bean data, which doAnswer and
                // sendAnswerMessage read later. The radio's parent is the options group, so hiding
                // it stops a second answer in this view.
                radio.setOnClickListener { view ->
                    mBeanBody.data.answer = i
                    logd(TAG, "RadioButton.${info.id}, selected: $i, seq: ${info.timMessage?.seq}")
                    val optionsView: View = (view.parent as View)
                    optionsView.visibility = View.GONE
                    doAnswer(info, true)
                }
                radio.setPadding(0, dp2px(14f), 0, 0)
                mItemOptionsView.addView(radio)
            }
        }
        // The container is added even when no options were built, so self-sent or already answered
        // messages show only the question.
        parent.addMessageContentView(mItemContainer)
    }

    private fun messageIsExpired(info: MessageInfo) =
            info.timMessage.timestamp * 1000L + 86400 * 7 < System.currentTimeMillis()

    /**
     * The choice is saved before sending, so a failed send still hides the options on the next
     * render. With syncRemote false the callback gets true at once, so replyAnswer still runs.
     */
    internal fun doAnswer(info: MessageInfo, syncRemote: Boolean) {
        QAAnswerSelected.save(info, mBeanBody.data.answer)
        sendAnswerMessage(
                info, syncRemote = syncRemote, callback = { replied ->
            if (replied) {
                replyAnswer(info)
            }
        }
        )
    }

    private fun replyAnswer(info: MessageInfo) {
        logd(TAG, "replyAnswer")
        val senderId = MessageManager.unwrapIdentifier(info.timMessage.sender)
        logd(TAG, "replyAnswer: $senderId")
        // Only a positive id from unwrapIdentifier sends the request. The reply text is the
        // answer_reply entry at the chosen index, so answer 1 sends answer_reply[1]. The result is
        // only logged.
        if (senderId > 0) {
            requestApi(Api.getApiService().replayGuidePrivateMessageQAnswer(
                    senderId, mBeanBody.data.answer_reply[mBeanBody.data.answer]
            ), object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(t: BaseResponse<Any>?) {
                    Log.d(TAG, "replyAnswer.onNext: $senderId, ${t?.code}, ${t?.message}")
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    loge(TAG, "replyAnswer.onError: $senderId", e)
                }
            })
        }
    }

    private fun sendAnswerMessage(
        info: MessageInfo,
        syncRemote: Boolean,
        callback: ((success: Boolean) -> Unit)
    ) {
        logd(
                TAG,
                "sendAnswerMessage: ${bean.description}, answer: ${mBeanBody.data.answer}, syncRemote: $syncRemote"
        )
        // The whole question data, including answers and the chosen index, is serialized into a
        // QAnswer-type bean; QAnswerSpeechcraft reads it to show the picked text.
        val newBean = Bean(Bean.Type.QAnswer.value, 0, -1, text = GsonUtils.toJson(mBeanBody.data))
        // The chosen answer's text is the second argument, with a negative index clamped, so
        // answer -1 gives answers[0].
        val message = MessageInfoUtil.buildCustomMessage(
                "BEAN", (mBeanBody.data.answers)[max(0, mBeanBody.data.answer)],
                newBean.toString()
        )
        if (syncRemote) {
            MessageManager.sendC2CMessage(message, false, callback = callback)
        } else {
            logd(
                    TAG,
                    "sendAnswerMessage.saveMessage: ${bean.description}, answer: ${mBeanBody.data.answer}, syncRemote: $syncRemote"
            )
            callback(true)
        }
    }

    /**
     * A LitePal-stored record of an answered message, keyed by messageId; renderTo hides the
     * options whenever a record exists.
     */
    data class QAAnswerSelected constructor(
        val messageId: String,
        val messageSeq: Long,
        val selectedOption: Int,
        val rendered: Boolean = false
    ) : LitePalSupport() {

        companion object {
            fun save(
                info: MessageInfo,
                selectedOption: Int = 0,
                rendered: Boolean = false
            ) {
                val msgID = info.timMessage.msgID
                // Inserts only when no row exists, so the first selection for a message wins and
                // later saves are ignored. A negative selectedOption is stored as 0.
                if (null == get(msgID)) {
                    val messageSeq = info.timMessage.seq
                    QAAnswerSelected(
                            msgID, messageSeq,
                            max(0, selectedOption),
                            rendered
                    ).save()
                }
            }

            fun get(messageId: String): QAAnswerSelected? {
                // Returns the first matching row, or null when none matches or LitePal throws
                // LitePalSupportException.
                return try {
                    LitePal.where(
                            "messageId = ?", messageId
                    ).findFirst(
                            QAAnswerSelected::class.java
                    )
                } catch (ex: LitePalSupportException) {
                    null
                }
            }
        }
    }
}
