/*
 * Shows the message tab: a friends entry with the follower count, an interaction entry, and the
 * Tencent IM UIKit conversation list. init requests the follower total from the API, and fills the
 * two fixed entries once that request succeeds or fails. The conversation list loads through
 * ConversationManagerKit and is bound to a ConversationListAdapter. EventBus events reload the
 * follower count, scroll the page to the top or reload the conversations. The title bar's forward
 * text clears all conversations after a confirmation popup, and tapping a conversation opens
 * either the system message page or a one-to-one chat.
 */
package com.syratro.android.ui.fragment.message

import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.SimpleItemAnimator
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ToastUtils
import com.lxj.xpopup.XPopup
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.event.EventRefreshConversation
import com.syratro.android.entity.event.EventRefreshFans
import com.syratro.android.entity.event.EventScrollTop
import com.syratro.android.entity.user.TotalFollowerInfo
import com.syratro.android.manager.MessageManager
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.chat.ChatActivity
import com.syratro.android.ui.activity.chat.SystemMsgActivity
import com.syratro.android.ui.activity.message.MineFriendsActivity
import com.syratro.android.ui.popup.base.BaseDeleteConfirmPopup
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.logd
import com.syratro.android.utils.progress.ObserverResponseListener
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListAdapter
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationProvider
import kotlinx.android.synthetic.main.fragment_message.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageFragment1 : BaseFragment(), View.OnClickListener {
    /**
     * Latest follower total, shown by initDefaultMsg; stays 0 until the request returns and is
     * reset to 0 on error.
     */
    private var totalFollower = 0
    private val TAG = "MessageFragmnt"

    override fun init() {
        // The request is asynchronous, so initView runs before the follower count is known; the
        // fixed entries are only filled from the callbacks.
        loadTotalFollowers()
        initView()
    }

    private fun loadTotalFollowers() {
        Api.getBaseModel().subscribe(mActivity,
            Api.getApiService().loadTotalFollower(UserDao.userId),
            object :
                ObserverResponseListener<BaseResponse<TotalFollowerInfo?>> {
                override fun onNext(t: BaseResponse<TotalFollowerInfo?>) {
                    val data = t.data
                    // A response without data counts as zero followers instead of keeping the old
                    // value.
                    totalFollower = if (data == null) 0 else data.total_followers
                    initDefaultMsg()
                }

                // On failure the fixed entries are still filled, so they never stay blank; they
                // show a count of 0.
                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    totalFollower = 0
                    initDefaultMsg()
                }
            }, true, false)
    }

    private fun initView() {
        val statusBarHeight = BarUtils.getStatusBarHeight()
        // Top padding equal to the status bar height keeps the title clear of the status bar.
        fl_message_title.setPadding(0, statusBarHeight, 0, 0)
        title_bar_message?.forwardTextView?.setOnClickListener(this)
        ll_friend_container.setOnClickListener(this)
        ll_interaction_container.setOnClickListener(this)
        // Nested scrolling is off so the list scrolls together with the outer
        // message_nested_scroll.
        conversation_layout.isNestedScrollingEnabled = false
        (conversation_layout.getItemAnimator() as SimpleItemAnimator).supportsChangeAnimations = false
        // The adapter must be set before loadConversationData, because its success callback gives
        // the provider to this adapter.
        conversation_layout.setAdapter(ConversationListAdapter())

        loadConversationData()
        conversation_layout.setOnItemClickListener(object : ConversationListLayout.OnItemClickListener {
            override fun onItemClick(view: View?, position: Int, info: ConversationInfo) {
                // the "uimeet" conversation opens the system message page
                if (info.id == "uimeet") {
                    val interactionChatInfo = ChatInfo()
                    interactionChatInfo.type = TIMConversationType.C2C.value()
                    interactionChatInfo.chatName = info.title
                    interactionChatInfo.id = info.id
                    SystemMsgActivity.actionSystemMsg(mActivity, interactionChatInfo)
                } else {
                    val chatInfo = ChatInfo()
                    chatInfo.type = TIMConversationType.C2C.value()
                    chatInfo.chatName = info.title
                    chatInfo.id = info.id
                    // Unlike the system page, a normal chat also needs the app user id, looked up
                    // from the IM id.
                    chatInfo.userId = UserDao.getUserIdByImId(info.id)

                    ChatActivity.actionChat(
                        mActivity,
                        chatInfo
                    )
                }
            }
        })
    }

    private fun loadConversationData() {
        ConversationManagerKit.getInstance()
            .loadConversation(object : IUIKitCallBack {
                override fun onSuccess(data: Any) {
                    // The system conversation is pinned before the provider reaches the adapter,
                    // so the first bind already has it on top.
                    MessageManager.instance.setSystemConversationTop()
                    val provider = data as IConversationProvider
                    conversation_layout.getAdapter()?.setDataProvider(provider)
                    // The provider argument is not read; every successful load makes the clear
                    // button visible.
                    updateClearState(provider)
                }

                override fun onError(
                    module: String,
                    errCode: Int,
                    errMsg: String
                ) {
                    // On failure the list keeps whatever it showed before; only a toast and a log
                    // entry are produced.
                    ToastUtils.showLong("消息加载失败，请稍后重试")
                    logd(TAG, "loadConversationData.onError: $module, $errCode, $errMsg")
                }
            })
    }

    private fun initDefaultMsg() {
        // These entries are fixed texts; only the friends line changes, through totalFollower.
        friends_icon.setImageResource(R.mipmap.icon_mine_friends)
        friends_title.text = "我的好友"
        friends_last_msg.text = "粉丝数" + totalFollower + "人"
        iv_interaction_icon.setImageResource(R.mipmap.icon_kefu)
        tv_interaction_title.text = "互动消息"
        tv_interaction_msg.text = "有人给我动态点赞了"
    }

    private fun updateClearState(provider: IConversationProvider) {
        title_bar_message?.forwardTextView?.visibility = View.VISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshFansNum(event: EventRefreshFans) {
        // Any fans refresh event reloads the total, and that reload also redraws the fixed
        // entries.
        loadTotalFollowers()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventScrollTop(event: EventScrollTop) {
        // Events whose index is not 3 are ignored.
        if (event.index != 3) return
        // Only a fragment visible to the user scrolls and refreshes, so hidden tabs ignore the
        // event.
        if (userVisibleHint) {
            message_nested_scroll.smoothScrollTo(0, 0)
            // Posting queues the reload on the view's message queue, so it runs after the scroll
            // has started.
            message_nested_scroll?.post { loadTotalFollowers() }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventRefresh(event: EventRefreshConversation) {
        // An event with refresh set to false does nothing.
        if (event.refresh)
            loadConversationData()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_friend_container -> {
                MineFriendsActivity.actionMineFriend(mActivity)
            }
            // The clear action is bound to the title bar's forward text view.
            R.id.title_bar_view_textView -> {
                val list = conversation_layout.getAdapter()?.getConversationList()
                // Only a list known to be empty stops here; with a null list the popup still
                // shows, and confirming just reloads.
                if (list != null && list.isEmpty()) return
                XPopup.Builder(mActivity)
                    .asCustom(
                        BaseDeleteConfirmPopup(
                            mActivity,
                            "确定清空所有消息?"
                        ) { isConfirm: Boolean ->
                            if (isConfirm) {
                                if (list != null) {
                                    // Conversations with an empty id are skipped, so
                                    // deleteConversation is only called with real ids.
                                    val deleteList = list
                                        .filter { !TextUtils.isEmpty(it.id) }
                                        .toMutableList()
                                    for (info in deleteList) {
                                        ConversationManagerKit.getInstance()
                                            .deleteConversation(info.id, false)
                                    }
                                }
                                // The list is reloaded after the deletions so the adapter reflects
                                // them; declining the popup changes nothing.
                                loadConversationData()
                            }
                        })
                    .show()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun useEventBus(): Boolean {
        return true
    }

}
