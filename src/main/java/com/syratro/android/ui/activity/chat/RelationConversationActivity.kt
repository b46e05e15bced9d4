/*
 * Shows one relation category of conversations. action puts the type's integer value in the
 * intent, and initView turns it back into a RelationType. That type is handed to the list layout
 * and used by getPageName for the title bar.
 */
package com.syratro.android.ui.activity.chat

import android.content.Context
import android.content.Intent
import android.widget.TextView

import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.manager.MessageManager
import com.syratro.android.ui.fragment.message.RelationConversationListLayout
import com.syratro.android.ui.view.TitleBarView

class RelationConversationActivity : BaseActivity() {
    /**
     * Defaults to STRANGER so getPageName has a value even before initView reads the intent.
     */
    private var mRelationType = MessageManager.RelationType.STRANGER

    companion object {
        private const val RELATION_TYPE_EXTRA = "RELATION_TYPE"
        fun action(context: Context, relationType: Int) {
            val intent = Intent(context, RelationConversationActivity::class.java)
            intent.putExtra(RELATION_TYPE_EXTRA, relationType)
            context.startActivity(intent)
        }
    }

    override fun initView() {
        // If the extra is absent, the STRANGER value is used. Whatever fromValue returns is what
        // getPageName later maps to a title.
        mRelationType = MessageManager.RelationType.fromValue(intent.getIntExtra(
            RELATION_TYPE_EXTRA, MessageManager.RelationType.STRANGER.value
        ))

        findViewById<RelationConversationListLayout>(R.id.rcl_conversation_list).relationType = mRelationType
        // This must run after mRelationType is assigned above, because getPageName reads it.
        findViewById<TitleBarView>(R.id.tbv_title).titleTextView.text = getPageName()
    }

    override fun getPageName(): String {
        // STRANGER and MY get their own fixed titles. Any other type, or a null one, falls to the
        // generic title.
        return when (mRelationType?.value) {
            MessageManager.RelationType.STRANGER.value -> {
                "陌生消息"
            }
            MessageManager.RelationType.MY.value -> {
                "我的搭讪"
            }
            else -> {
                "消息"
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat_relation_conversation
    }
}
