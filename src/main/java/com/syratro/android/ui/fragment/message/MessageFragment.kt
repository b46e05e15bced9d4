/*
 * Builds the message tab: two fixed entry rows (friends, with the follower count, and interaction
 * messages) above the IM conversation list, plus a title-bar action that deletes all conversations
 * after confirmation. init first requests the follower total, and both the success and the error
 * callback fill the fixed rows through initDefaultMsg using the shared totalFollower field. It
 * then wires the views and loads conversations through ConversationManagerKit. After the IM user
 * info is refreshed, the provider is handed to the adapter and the clear action's visibility is
 * updated. EventBus handlers on the main thread re-fetch the follower count, scroll to the top or
 * reload the conversations.
 */
package com.syratro.android.ui.fragment.message

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.text.TextUtils

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.blankj.utilcode.util.BarUtils
import com.lxj.xpopup.XPopup
import com.syratro.android.R
import com.syratro.android.base.BaseFragment
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.event.EventRefreshConversation
import com.syratro.android.entity.event.EventRefreshFans
import com.syratro.android.entity.event.EventScrollTop
import com.syratro.android.entity.user.TotalFollowerInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.chat.ChatActivity
import com.syratro.android.ui.activity.chat.SystemMsgActivity
import com.syratro.android.ui.activity.message.MineFriendsActivity
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.popup.base.BaseDeleteConfirmPopup
import com.syratro.android.ui.view.TitleBarView
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.updateIMUserInfo
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListAdapter
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo
import com.tencent.qcloud.tim.uikit.modules.conversation.interfaces.IConversationProvider

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MessageFragment : BaseFragment(), View.OnClickListener {

    /**
     * Written only by the loadTotalFollowers callbacks and read by initDefaultMsg; it falls back
     * to 0 on missing data or an error, so the row never keeps an earlier count.
     */
    private var totalFollower = 0

    /**
     * The follower request is started before the views are wired, and its callbacks write into
     * views that are already in the layout.
     */
    override fun init() {
        loadTotalFollowers()
        initView()
    }

    private fun loadTotalFollowers() {
        // Both onNext and onError end in initDefaultMsg, so the fixed rows are filled even when
        // the request fails.
        Api.getBaseModel().subscribe(
            mActivity,
            Api.getApiService().loadTotalFollower(UserDao.userId),
            object : ObserverResponseListener<BaseResponse<TotalFollowerInfo>> {
                override fun onNext(t: BaseResponse<TotalFollowerInfo>) {
                    // A null data field gives 0; a total of 12 makes the friends row read
                    // "粉丝数12人".
                    totalFollower = t.data?.total_followers ?: 0
                    initDefaultMsg()
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    totalFollower = 0
                    initDefaultMsg()
                }
            },
            true,
            false
        )
    }

    override fun getLayoutId() = R.layout.fragment_message

    private fun initView() {
        //解决状态栏冲突问题
        requireView().findViewById<FrameLayout>(R.id.fl_message_title)
            .setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        // The title bar's forward text acts as the clear-all button; onClick handles it under
        // R.id.forward_text_view.
        requireView().findViewById<TitleBarView>(R.id.title_bar_message)?.forwardTextView?.setOnClickListener(
            this
        )

        requireView().findViewById<LinearLayout>(R.id.ll_friend_container)
            .setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ll_interaction_container)
            .setOnClickListener(this)

        //去掉条目闪动
        val conversationListLayout =
            requireView().findViewById<ConversationListLayout>(R.id.conversation_layout)
        // Nested scrolling is turned off so the list scrolls together with the surrounding
        // message_nested_scroll.
        conversationListLayout.isNestedScrollingEnabled = false
        (conversationListLayout.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The adapter starts empty; its data arrives later through setDataProvider in the
        // loadConversationData callback, which finds it via the layout.
        val adapter = ConversationListAdapter()
        requireView().findViewById<ConversationListLayout>(R.id.conversation_layout)
            .setAdapter(adapter)
        // This runs after setAdapter, because the success path looks the adapter up with a safe
        // call and would skip setDataProvider if none were set.
        loadConversationData()

        //添加点击事件
        requireView().findViewById<ConversationListLayout>(R.id.conversation_layout)
            .setOnItemClickListener(object : ConversationListLayout.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int, conversation: ConversationInfo) {
                    // The "uimeet" conversation opens SystemMsgActivity without a userId; every
                    // other id opens ChatActivity with userId mapped from the IM id. Both paths
                    // use the C2C type.
                    if (conversation.id == "uimeet") {
                        val chatInfo = ChatInfo()
                        chatInfo.type = TIMConversationType.C2C.value()
                        chatInfo.chatName = conversation.title
                        chatInfo.id = conversation.id
                        SystemMsgActivity.actionSystemMsg(mActivity, chatInfo)
                    } else {
                        val chatInfo = ChatInfo()
                        chatInfo.type = TIMConversationType.C2C.value()
                        chatInfo.chatName = conversation.title
                        chatInfo.id = conversation.id
                        chatInfo.userId = UserDao.getUserIdByImId(conversation.id)
                        ChatActivity.actionChat(mActivity, chatInfo)
                    }
                }
            })
        //点击头像
        requireView().findViewById<ConversationListLayout>(R.id.conversation_layout)
            .setOnItemHeadClickListener(object : ConversationListLayout.OnItemHeadClickListener {
                // Tapping an avatar opens the person center for the user id mapped from the
                // conversation's IM id.
                override fun OnItemHeadClick(view: View?, position: Int, conversation: ConversationInfo) {
                    PersonCenterActivity.actionPersonCenter(mActivity, UserDao.getUserIdByImId(conversation.id))
                }
            })

    }

    private fun loadConversationData() {
        //直接使用会话提供器进行回话列表的加载
        ConversationManagerKit.getInstance()
            .loadConversation(object : IUIKitCallBack {
                override fun onSuccess(data: Any) {
                    // The "uimeet" conversation is pinned to the top on every load, before the
                    // provider is read.
                    ConversationManagerKit.getInstance().setConversationTop("uimeet",true)
                    val conversationProvider = data as IConversationProvider
                    //更新所有的用户信息
                    val ids = mutableListOf<String>()
                    // The ids of all loaded conversations are collected so their IM user info can
                    // be refreshed in a single updateIMUserInfo call.
                    val dataSource = conversationProvider.dataSource
                    //1.遍历出当前展示的条目
                    dataSource.forEach {
                        ids.add(it.id)
                    }
                    // Only after that refresh completes are the clear button and the adapter
                    // updated.
                    updateIMUserInfo(ids) {
                        //更新当前的消息按钮的显示情况
                        updateClearState(conversationProvider)
                        requireView().findViewById<ConversationListLayout>(R.id.conversation_layout)
                            ?.adapter?.setDataProvider(conversationProvider)
                    }
                }

                // Load errors are ignored, so the adapter keeps whatever provider it already had.
                override fun onError(module: String, errCode: Int, errMsg: String) {

                }

            })
    }

    /**
     * Fills the two fixed rows; only the follower text depends on state, and the interaction texts
     * are constant.
     */
    @SuppressLint("SetTextI18n")
    private fun initDefaultMsg() {
        requireView().findViewById<ImageView>(R.id.friends_icon).setImageResource(R.mipmap.icon_mine_friends)
        val friendsTitle = requireView().findViewById<TextView>(R.id.friends_title)
        friendsTitle.text = "我的好友"
        val friendsLastMsg = requireView().findViewById<TextView>(R.id.friends_last_msg)
        friendsLastMsg.text = "粉丝数" + totalFollower + "人"

        requireView().findViewById<ImageView>(R.id.iv_interaction_icon).setImageResource(R.mipmap.icon_kefu)
        val interactionTitle = requireView().findViewById<TextView>(R.id.tv_interaction_title)
        interactionTitle.text = "互动消息"
        val interactionMsg = requireView().findViewById<TextView>(R.id.tv_interaction_msg)
        interactionMsg.text = "有人给我动态点赞了"
    }

    /**
     * 如果没有回话的时候让清空按钮不显示
     */
    fun updateClearState(data: IConversationProvider) {
        //1.先获取当前回话的集合的数量
        if (data.dataSource.isEmpty()) {
            // An empty conversation list hides the clear action with GONE; this runs after each
            // successful conversation load.
            requireView().findViewById<TitleBarView>(R.id.title_bar_message)?.forwardTextView?.visibility = View.GONE
        } else {
            requireView().findViewById<TitleBarView>(R.id.title_bar_message)?.forwardTextView?.visibility = View.VISIBLE
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshFansNum(event: EventRefreshFans) {
        // Re-fetches the total, and its callbacks redraw the friends row.
        loadTotalFollowers()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventScrollTop(event: EventScrollTop) {
        // Acts only when event.index is 3 and userVisibleHint is true. It scrolls to the top, then
        // posts the follower reload to the view's queue so it runs after the current work.
        if (event.index == 3 && userVisibleHint) {
            requireView().findViewById<NestedScrollView>(R.id.message_nested_scroll).smoothScrollTo(0, 0)
            requireView().findViewById<NestedScrollView>(R.id.message_nested_scroll)?.post {
                loadTotalFollowers()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventRefresh(event: EventRefreshConversation) {
        // A reload happens only when the event carries refresh = true; otherwise the event is
        // ignored.
        if (event.refresh) {
            loadConversationData()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_friend_container -> {
                MineFriendsActivity.actionMineFriend(mActivity)
            }
            // Clear-all: reads the adapter's current list at click time.
            R.id.forward_text_view -> {
                val conversationLayout =
                    requireView().findViewById<ConversationListLayout>(R.id.conversation_layout)
                val conversationList = conversationLayout.adapter?.conversationList
                // An empty list returns at once; a null list still shows the popup, but the
                // confirm action then does nothing because of the safe calls.
                if (conversationList != null && conversationList.isEmpty()) {
                    return
                }
                // The lambda passed to BaseDeleteConfirmPopup holds the deletion, so nothing is
                // removed until the user confirms.
                XPopup.Builder(mActivity)
                    .asCustom(
                        BaseDeleteConfirmPopup(mActivity, "确定清空所有消息?"){
                            //loop through the collection
                            conversationList
                                ?.filter { !TextUtils.isEmpty(it.id) }
                                ?.forEach {
                                    // Each conversation with a non-empty id is deleted one by one;
                                    // entries whose id is null or empty are skipped.
                                    ConversationManagerKit.getInstance()
                                        .deleteConversation(it.id, false)
                                }
                        }
                    )
                    .show()
            }
        }
    }
}
