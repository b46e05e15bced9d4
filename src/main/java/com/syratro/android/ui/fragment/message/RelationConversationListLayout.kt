/*
 * Shows a conversation list that keeps only the conversations whose friendship check result
 * matches the chosen relation type. Setup disables nested scrolling and change animations,
 * installs a new adapter, starts loading and wires item clicks. Loading shows a popup, loads
 * conversations, pins the system conversation and checks friendship for every conversation id.
 * Matching entries replace the provider's data, their user info is refreshed, and only then does
 * the adapter get the provider. The loading popup is hidden in either error callback or when the
 * friend check succeeds.
 */
package com.syratro.android.ui.fragment.message

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.SimpleItemAnimator
import com.syratro.android.base.BaseActivity
import com.syratro.android.manager.MessageManager
import com.syratro.android.manager.PopupManager
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.chat.ChatActivity
import com.syratro.android.ui.activity.chat.SystemMsgActivity
import com.syratro.android.utils.logd
import com.syratro.android.utils.updateIMUserInfo
import com.tencent.imsdk.TIMConversationType
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.TIMValueCallBack
import com.tencent.imsdk.friendship.TIMCheckFriendResult
import com.tencent.imsdk.friendship.TIMFriendCheckInfo
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListAdapter
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationProvider
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import java.util.Hashtable

/**
 * 展示账号类型的会话界面
 *
 */
class RelationConversationListLayout : ConversationListLayout {

    companion object {
        val TAG = "RelationConversationListLayout"
    }

    /**
     * Read only when the friend check result arrives, so a change made after that has no effect
     * until the next load; its types set lists the accepted check result types.
     */
    var relationType = MessageManager.RelationType.BOTH

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)


    fun isEmpty(): Boolean {
        // A null adapter yields null, which is not equal to 0, so the layout counts as not empty
        // before an adapter is set.
        return adapter?.itemCount == 0
    }

    override fun init() {
        super.init()
        initConversationList()
    }

    fun initConversationList() {
        isNestedScrollingEnabled = false
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        setAdapter(ConversationListAdapter())
        loadConversationData()

        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, conversationInfo: ConversationInfo) {
                // The conversation with id "uimeet" opens the system message screen and gets no
                // user id lookup.
                if (conversationInfo.id == "uimeet") {
                    val chatInfo = ChatInfo()
                    chatInfo.type = TIMConversationType.C2C.value()
                    chatInfo.chatName = conversationInfo.title
                    chatInfo.id = conversationInfo.id
                    SystemMsgActivity.actionSystemMsg(context as BaseActivity, chatInfo)
                } else {
                    val chatInfo = ChatInfo()
                    chatInfo.type = TIMConversationType.C2C.value()
                    chatInfo.chatName = conversationInfo.title
                    chatInfo.id = conversationInfo.id
                    // Maps the IM id to the app's own user id so the chat screen can identify the
                    // other user.
                    chatInfo.userId = UserDao.getUserIdByImId(conversationInfo.id)
                    ChatActivity.actionChat(context as BaseActivity, chatInfo)
                }
            }
        })
    }

    private fun loadConversationData() {
        PopupManager.instance.showLoading(context, "努力加载中", false)
        ConversationManagerKit.getInstance()
                .loadConversation(object : IUIKitCallBack {
                    override fun onSuccess(data: Any) {
                        /// 优先处理系统会话消息
                        MessageManager.instance.setSystemConversationTop()
                        val provider = data as ConversationProvider
                        val sortedIMUserIDs = ArrayList<String>()
                        // The filtered list passed to the callback is unused; ids are read from
                        // provider.dataSource, which already holds that same filtered list in
                        // result order.
                        checkFriendRelationType(provider) {
                            for (item in provider.dataSource) {
                                sortedIMUserIDs.add(item.id)
                            }
                            updateIMUserInfo(sortedIMUserIDs) {
                                // The adapter gets the provider only after user info for the kept
                                // ids has been refreshed.
                                adapter?.setDataProvider(provider)
                            }
                        }
                    }

                    override fun onError(module: String, errCode: Int, errMsg: String) {
                        logd(TAG, "loadConversationData.onError: $module, $errCode, $errMsg")
                        PopupManager.instance.hideLoading()
                    }
                })
    }

    //// 通讯录好友 和 陌生人
    fun checkFriendRelationType(provider: ConversationProvider, callback: (List<ConversationInfo>) -> Unit) {
        // Maps each conversation id back to its conversation so check results, which carry only
        // identifiers, can be turned back into rows; with duplicate ids the later conversation
        // wins.
        val userHm = Hashtable<String, ConversationInfo>()
        val checkInfo = TIMFriendCheckInfo()
        checkInfo.checkType = 2
        for (item in provider.dataSource) {
            userHm[item.id] = item
            checkInfo.users.add(item.id)
        }
        TIMFriendshipManager.getInstance()
                .checkFriends(checkInfo, object : TIMValueCallBack<List<TIMCheckFriendResult>> {
                    // On failure the callback never runs, so the adapter is never given the
                    // provider.
                    override fun onError(p0: Int, p1: String?) {
                        PopupManager.instance.hideLoading()
                    }

                    override fun onSuccess(p0: List<TIMCheckFriendResult>?) {
                        PopupManager.instance.hideLoading()
                        val sortedData = mutableListOf<ConversationInfo>()
                        // A null result list leaves sortedData empty, which clears the provider.
                        p0?.forEach {
                            if (relationType.types.contains(it.resultType)) {
                                // Relies on every returned identifier being one of the requested
                                // ids; otherwise the map lookup is null and !! throws.
                                sortedData.add(userHm.get(it.identifier)!!)
                            }
                        }
                        // Replacing the data source drops every conversation whose result type is
                        // not accepted.
                        provider.dataSource = sortedData
                        callback(sortedData)
                    }
                })
    }

}
