/*
 * Shows a system-message conversation whose custom messages are drawn as invitation cards.
 * initView binds the adapter and registers this activity as the custom draw listener. It then sets
 * the current chat from the intent and calls loadGuildInfo. Both outcomes of that request go on to
 * load messages, so mGuildInfo is settled, possibly null, before any card is drawn. onDraw picks a
 * card from the custom element's data text and sets the guild button's state from mGuildInfo.
 * Accepting an invite calls the server and then reloads guild info, which reloads the messages.
 */
package com.syratro.android.ui.activity.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ScreenUtils
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.chat.MsgGuildInviteData
import com.syratro.android.entity.chat.MsgInviteData
import com.syratro.android.entity.chat.StatusEnum
import com.syratro.android.entity.chat.UserGuildInfo
import com.syratro.android.model.api.Api
import com.syratro.android.ui.activity.mine.VipCenterActivity
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.showCustomToast
import com.syratro.android.utils.translateJson
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack
import com.tencent.qcloud.tim.uikit.modules.chat.C2CChatManagerKit
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatProvider
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageListAdapter
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.utils.NetWorkUtils
import com.tencent.qcloud.tim.uikit.utils.ToastUtil


class SystemMsgActivity : BaseActivity(), IOnCustomMessageDrawListener {
    companion object {
        private const val EXTRA_CHAT_INFO = "extra_chat_info"

        fun actionSystemMsg(activity: Activity, chatInfo: ChatInfo) {
            val intent = Intent(activity, SystemMsgActivity::class.java)
            // ChatInfo is Serializable, so putExtra stores it as such; initView reads it back
            // with getSerializableExtra under the same key.
            intent.putExtra(EXTRA_CHAT_INFO, chatInfo)
            activity.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_system_msg
    }

    override fun getPageName(): String {
        return getString(R.string.system_message_details_page)
    }

    /**
     * Set in initView before any load starts; the load callbacks write into it.
     */
    private lateinit var mAdapter: MessageListAdapter
    private lateinit var mCChatManagerKit: C2CChatManagerKit
    /**
     * Stays null when the request fails, is not ok, or returns no data. onDraw then lets any guild
     * invite be accepted.
     */
    private var mGuildInfo: UserGuildInfo? = null //用户的俱乐部信息

    override fun initView() {
        mAdapter = MessageListAdapter()
        findViewById<MessageLayout>(R.id.chat_message_layout).adapter = mAdapter
        // setCurrentChatInfo on this instance picks the conversation that loadChatMessages reads.
        mCChatManagerKit = C2CChatManagerKit.getInstance()

        // Registered before messages load, so every custom message passes through onDraw.
        findViewById<MessageLayout>(R.id.chat_message_layout).setOnCustomMessageDrawListener(this@SystemMsgActivity)
        // The cast throws if the extra is missing, so the activity must be started through
        // actionSystemMsg.
        val chatInfo = intent.getSerializableExtra(EXTRA_CHAT_INFO) as ChatInfo
        mCChatManagerKit.setCurrentChatInfo(chatInfo)
        // Messages are not loaded here; loadGuildInfo loads them from both its success and error
        // paths.
        loadGuildInfo()
        // 获取 MessageLayout
        val m = findViewById<MessageLayout>(R.id.chat_message_layout)
        // 气泡背景隐藏
        m?.leftBubble = null
    }

    //查询用户的俱乐部信息
    private fun loadGuildInfo() {
        val observable = Api.getApiService().loadGuildInfo()
        Api.getBaseModel().subscribe(this@SystemMsgActivity, observable,
            object : ObserverResponseListener<BaseResponse<UserGuildInfo?>?> {
                override fun onNext(baseResponse: BaseResponse<UserGuildInfo?>?) {
                    // A non-ok or null response keeps the previous mGuildInfo, such as the value
                    // held before a reload after accepting.
                    if (baseResponse != null && baseResponse.isOk) {
                        mGuildInfo = baseResponse.data
                    }
                    // This runs on every response, so each guild-info load, including the one
                    // after an accept, reloads the list and redraws cards with the current state.
                    loadChatMessages(null)
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    loadChatMessages(null)
                }
            })
    }

    /**
     * 加载聊天消息
     *
     * @param lastMessageInfo 当前聊天中最老的一条消息
     */
    private fun loadChatMessages(lastMessageInfo: MessageInfo? = null) {
        // When the IM SDK is not connected, nothing loads, the adapter keeps its current data, and
        // there is no retry here.
        if (NetWorkUtils.sIMSDKConnected) { //如果已经和IMSDK连接
            mCChatManagerKit.loadChatMessages(lastMessageInfo, object : IUIKitCallBack {
                override fun onSuccess(data: Any) {
                    // Only a load from the newest page, with a null lastMessageInfo, replaces the
                    // data source. This activity only ever calls it that way.
                    if (lastMessageInfo == null) {
                        mAdapter.setDataSource(data as ChatProvider)
                    }
                }

                override fun onError(module: String, errCode: Int, errMsg: String) {
                    ToastUtil.toastLongMessage(errMsg)
                    if (lastMessageInfo == null) {
                        // A failed first-page load clears the list after the error toast.
                        mAdapter.setDataSource(null)
                    }
                }
            })
        }
    }

    override fun onDraw(parent: ICustomMessageViewGroup?, info: MessageInfo?) {
        val elem = info?.timMessage?.customElem

        // The custom data bytes are decoded with the platform default charset and matched against
        // two type tags. A message with any other tag gets no content view.
        when (String(elem!!.data)) {
            "INVITE_VIP" -> {
                // The extension holds JSON; its inviterId is passed to the VIP center when confirm
                // is tapped.
                val inviteData = String(elem.extension).translateJson(MsgInviteData::class.java)
                val view = LayoutInflater.from(this).inflate(
                    R.layout.item_invite_vip,
                    null, false
                )
                val tvContent = view.findViewById<TextView>(R.id.tv_custom_content)
                tvContent.text = elem.description
                val tvConfirm = view.findViewById<TextView>(R.id.tv_custom_confirm)

                // Only messages from the other side show the confirm button; the user's own sent
                // invites hide it.
                if (!info!!.isSelf){
                    tvConfirm.visibility = View.VISIBLE
                    tvConfirm.setOnClickListener {
                        VipCenterActivity.actionVipCenter(this@SystemMsgActivity, inviteData.inviterId)
                    }
                }else{
                    tvConfirm.visibility = View.GONE
                }

                //设置布局位置
                val params = RelativeLayout.LayoutParams(ScreenUtils.getAppScreenWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                view.layoutParams = params
                parent?.addMessageContentView(view)
            }
            "GUILD_INVITE" -> {
                val guildInfo = String(elem.extension).translateJson(MsgGuildInviteData::class.java)
                val view = LayoutInflater.from(this).inflate(
                    R.layout.item_guild_invite_vip,
                    null, false
                )
                val tvContent = view.findViewById<TextView>(R.id.tv_custom_content)
                tvContent.text = elem.description
                val tvConfirm = view.findViewById<TextView>(R.id.tv_custom_confirm)
                // The invite can be accepted when no guild info is known, or when the user's
                // status is Inviting for this same guild id. Example: status Inviting in guild 7
                // makes an invite to guild 7 acceptable, while an invite to guild 8 falls to
                // expired.
                if (mGuildInfo == null || (mGuildInfo?.status !=null && mGuildInfo?.status?.value == StatusEnum.Inviting.value && guildInfo.guild.id == mGuildInfo?.guild?.id)){
                    // 可以接受邀请
                    tvConfirm.text = getString(R.string.receive_invitation)
                    tvConfirm.setTextColor(ContextCompat.getColor(this, R.color.color_white))
                    tvConfirm.setBackgroundResource(R.drawable.shape_accent_25_bg)
                    tvConfirm.setOnClickListener {
                        acceptGuildInvite(guildInfo,tvConfirm)
                    }
                } else if (mGuildInfo?.status !=null &&mGuildInfo?.status?.value == StatusEnum.Joined.value && guildInfo.guild.id == mGuildInfo?.guild?.id){
                    tvConfirm.text = getString(R.string.joined)
                    tvConfirm.setTextColor(ContextCompat.getColor(this, R.color.color999999))
                    tvConfirm.setBackgroundResource(R.drawable.shape_disable_bg)
                } else {
                    // 邀请链接已失效
                    tvConfirm.text = getString(R.string.expired)
                    tvConfirm.setTextColor(ContextCompat.getColor(this, R.color.color999999))
                    tvConfirm.setBackgroundResource(R.drawable.shape_disable_bg)
                }
                //设置布局位置
                val params = RelativeLayout.LayoutParams(ScreenUtils.getAppScreenWidth() / 2, ViewGroup.LayoutParams.WRAP_CONTENT)
                view.layoutParams = params
                parent?.addMessageContentView(view)
            }
        }

    }

    private fun acceptGuildInvite(guildInfo: MsgGuildInviteData,tvConfirm:TextView){
        val observable = Api.getApiService().
        acceptGuildInvite(guildInfo.guild.id)
        Api.getBaseModel().subscribe(
            this, observable,
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>?) {
                    if (response != null && response.isOk) {
                        showCustomToast(
                            R.mipmap.icon_toast_success,
                            getString(R.string.congratulations_successfully_joined) + guildInfo.guild.name
                        )

                        // This button changes at once; mGuildInfo is then reloaded so later draws match.
                        tvConfirm.text = getString(R.string.joined)
                        tvConfirm.setTextColor(ContextCompat.getColor(this@SystemMsgActivity, R.color.color999999))
                        tvConfirm.setBackgroundResource(R.drawable.shape_disable_bg)
                        loadGuildInfo()
                    } else if (response != null) {
                        ToastUtil.toastLongMessage(response.message)
                    }
                }

                // A refused join shows the server's message; either failure leaves the button in
                // its accept state.
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }
            })
    }
}
