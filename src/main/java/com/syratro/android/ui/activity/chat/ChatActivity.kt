/*
 * Runs a one-to-one IM chat screen for the peer described by a ChatInfo taken from the launching
 * intent. Setup waits for the server to report the peer's VIP level; initChat then configures
 * bubbles, the title bar menu, input handlers and the message listeners. On accounts where
 * UserDao.isGirl() is false, initChat also loads the peer's contact details and anchor info. A
 * masked contact value can be bought through buyContact, whose price comes from the anchor info.
 * Sending a message first passes a VIP gate and a server cost check, and custom messages are drawn
 * by onDraw from the custom element's data tag, extension payload and description. mUserId is
 * assigned inside initChat, so every request and preference key built from it depends on initChat
 * having run.
 */
package com.syratro.android.ui.activity.chat

import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.applyLinks
import com.syratro.android.R
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.entity.MessageCost
import com.syratro.android.entity.ItemBean
import com.syratro.android.entity.chat.MsgInviteData
import com.syratro.android.entity.event.EventRefreshConversation
import com.syratro.android.entity.event.EventRefreshMsg
import com.syratro.android.entity.event.EventUpdateUserInfo
import com.syratro.android.entity.guide.speechcraft.bean.Bean
import com.syratro.android.entity.home.OtherAnchorInfo
import com.syratro.android.entity.user.ContactInfo
import com.syratro.android.entity.user.UserVipInfo
import com.syratro.android.manager.CallManager
import com.syratro.android.manager.MessageManager
import com.syratro.android.manager.SharedPreferencesManager
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.common.im.IMLoginUtil
import com.syratro.android.ui.activity.SplashActivity
import com.syratro.android.ui.activity.mine.ComplaintActivity
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.activity.mine.VipCenterActivity
import com.syratro.android.ui.popup.DeleteDynamicDialog
import com.syratro.android.ui.popup.EditRemarkPopup
import com.syratro.android.ui.popup.FreeEndPopup
import com.syratro.android.ui.popup.SpeedConfirmPopup
import com.syratro.android.ui.popup.TalkTypePopup
import com.syratro.android.ui.popup.showPopup
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.ImageLoaderUtil
import com.syratro.android.utils.LogUtil
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.copyText
import com.syratro.android.utils.loadSvg
import com.syratro.android.utils.logd
import com.syratro.android.utils.loge
import com.syratro.android.utils.openGallery
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.requestApi
import com.syratro.android.utils.showCenterLongToast
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showConfirm
import com.syratro.android.utils.showGiftPopup
import com.syratro.android.utils.showPopup
import com.syratro.android.utils.showVipRechargePopup
import com.syratro.android.utils.translateJson
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMFriendshipManager
import com.tencent.imsdk.v2.V2TIMCustomElem
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout
import com.tencent.qcloud.tim.uikit.base.ResultCallback
import com.tencent.qcloud.tim.uikit.component.AudioPlayer
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.AbsChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfoUtil
import com.zhihu.matisse.Matisse
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements IOnCustomMessageDrawListener so the message layout can hand custom messages to
 * onDraw; the registration happens as the last step of initChat.
 */
class ChatActivity : BaseActivity(), IOnCustomMessageDrawListener {

    /**
     * Assigned only in initView, when the intent extra really is a ChatInfo; addFriend reads it,
     * so no send flow may run before that assignment.
     */
    private lateinit var mChatInfo: ChatInfo
    /**
     * Stays 0 until initChat copies chatInfo.userId into it. The contact, anchor, cost-check,
     * purchase, call and gift requests and the cost-tip preference key all read this value.
     */
    var mUserId = 0
    private var mUserName = ""
    /**
     * Null until loadUserInfo gets an ok response. Its settings.contact_price is inserted into the
     * paid contact-reveal prompt.
     */
    var mUserAnchorInfo: OtherAnchorInfo? = null
    override fun getPageName(): String {
        return getString(R.string.message_details)
    }

    override fun useEventBus() = true
    override fun getLayoutId() = R.layout.activity_chat

    companion object {
        private const val EXTRA_CHAT_INFO = "extra_chat_info"
        /**
         * Passed to openGallery in onMoreTalk and matched in onActivityResult, so only the picker
         * started here is handled as a photo to send.
         */
        private const val REQUEST_CODE_PHOTO = 180
        /**
         * ChatInfo is Serializable, so putExtra stores it as such and initView reads it back with
         * getSerializableExtra. FLAG_ACTIVITY_NEW_TASK is added on every start.
         */
        fun actionChat(activity: FragmentActivity, chatInfo: ChatInfo) {
            val intent = Intent(activity, ChatActivity::class.java)
            intent.putExtra(EXTRA_CHAT_INFO, chatInfo)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }

    }

    /**
     * Only an intent carrying a ChatInfo leads to setup, and even then the chat layout is
     * configured later, once loadUserVipLevel's request returns. Extras without a ChatInfo are
     * only logged, and an intent with no extras at all starts SplashActivity instead.
     */
    override fun initView() {
        if (intent.extras != null) {
            val serializableExtra = intent.getSerializableExtra(EXTRA_CHAT_INFO)
            if (serializableExtra != null && serializableExtra is ChatInfo) {
                mChatInfo = serializableExtra
                loadUserVipLevel(mChatInfo.userId, mChatInfo)
            } else {
                // extras was checked non-null in this branch, so the !! holds. A missing "ext" key
                // logs the text null through toString.
                LogUtil.e("IM推送消息", intent.extras!!.get("ext").toString())
            }
        } else {
            startActivity(Intent(this, SplashActivity::class.java))
        }
    }

    // The cost tip is shown at most once a day per user
    val isShowCostTip: Boolean
        get() {
            // The window is a rolling 24 hours counted from the last confirmation, not a calendar
            // day. For example, a stored time of 1,000 ms and a current time of 86,401,000 ms give
            // a difference of exactly 86,400,000 ms, which counts as due.
            val lastShowTime = lastShowCostTip
            val l = System.currentTimeMillis() - lastShowTime
            return l >= 86400 * 1000L
        }

    /**
     * The key ends with mUserId, so each chat peer keeps its own timestamp; this read only targets
     * the right peer after initChat has set mUserId.
     */
    private val lastShowCostTip: Long
        private get() = SharedPreferencesManager.instance
            .getLong("LAST_SHOW_COST_TIP_$mUserId")

    /**
     * Called only when the user accepts the cost confirmation. Declining leaves the old timestamp,
     * so the prompt appears again on the next paid send.
     */
    fun updateLastShowCostTip() {
        SharedPreferencesManager.instance
            .setLong("LAST_SHOW_COST_TIP_$mUserId", System.currentTimeMillis())
    }

    /**
     * Fetches the peer's contact details and drives the notice layout from them. The notice is
     * hidden when the request fails, the response is not ok or has no data, or both weixin and qq
     * are empty; otherwise each non-empty field gets its row. A value containing "*" counts as
     * masked: its button shows txt_view, and a click offers a paid reveal through buyContact.
     * Unmasked values show txt_copy and are copied straight to the clipboard.
     */
    private fun loadUserContract() {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().loadContractInfo(mUserId),
            object : ObserverResponseListener<BaseResponse<ContactInfo>> {
                override fun onNext(t: BaseResponse<ContactInfo>) {
                    if (t.isOk && t.data != null) {
                        val contractInfo = t.data
                        if (TextUtils.isEmpty(contractInfo.weixin) && TextUtils.isEmpty(contractInfo.qq)) {
                            //无联系方式，不用弹窗
                            findViewById<ChatLayout>(R.id.chat_layout).noticeLayout?.alwaysShow(false)
                            return
                        }
                        // The notice is kept visible before filling the rows, so it stays shown
                        // whichever one of the two fields is present.
                        findViewById<ChatLayout>(R.id.chat_layout).noticeLayout?.alwaysShow(true)
                        if (!TextUtils.isEmpty(contractInfo.weixin)) {
                            if (findViewById<ChatLayout>(R.id.chat_layout)?.getNoticeLayout()
                                    ?.getWechatContainer() != null
                            ) {
                                findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.wechatContainer.visibility =
                                    View.VISIBLE
                            }
                            if (findViewById<ChatLayout>(R.id.chat_layout).noticeLayout?.wechatView != null) {
                                findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.wechatView.text =
                                    contractInfo.weixin
                            }
                            if (findViewById<ChatLayout>(R.id.chat_layout)?.getNoticeLayout()
                                    ?.getWechatCopyView() != null
                            ) {
                                // The button label follows the masking marker: a weixin value of
                                // ab**** gets txt_view, while abc123 gets txt_copy.
                                findViewById<ChatLayout>(R.id.chat_layout)?.getNoticeLayout()
                                    ?.getWechatCopyView()?.text =
                                    if (!contractInfo.weixin.contains("*")) getString(R.string.txt_copy) else getString(
                                        R.string.txt_view
                                    )
                            }
                        } else {
                            if (findViewById<ChatLayout>(R.id.chat_layout)?.getNoticeLayout()
                                    ?.getWechatContainer() != null
                            ) {
                                findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.wechatContainer.visibility =
                                    View.GONE
                            }
                        }
                        if (!TextUtils.isEmpty(contractInfo.qq)) {
                            if (findViewById<ChatLayout>(R.id.chat_layout)?.getNoticeLayout()
                                    ?.getQQContainer() != null
                            ) {
                                findViewById<ChatLayout>(R.id.chat_layout).noticeLayout?.getQQContainer()?.visibility =
                                    View.VISIBLE
                            }
                            if (findViewById<ChatLayout>(R.id.chat_layout).getNoticeLayout()?.getQQView() != null) {
                                findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.getQQView().text =
                                    contractInfo.qq
                            }
                            if (findViewById<ChatLayout>(R.id.chat_layout).getNoticeLayout()
                                    ?.getQQCopyView() != null
                            ) {
                                findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.getQQCopyView().text =
                                    if (!contractInfo.qq.contains("*")) getString(R.string.txt_copy) else getString(
                                        R.string.txt_view
                                    )
                            }
                        } else {
                            if (findViewById<ChatLayout>(R.id.chat_layout).getNoticeLayout()
                                    ?.getQQContainer() != null
                            ) {
                                findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.getQQContainer().visibility =
                                    View.GONE
                            }
                        }
                        if (findViewById<ChatLayout>(R.id.chat_layout).getNoticeLayout()
                                ?.getWechatCopyView() != null
                        ) {
                            // The listener reads the current text of wechatView rather than
                            // contractInfo. After buyContact writes the returned value into that
                            // view, the same button copies instead of prompting again.
                            findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.wechatCopyView
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        UmengEvent.eventContactWay()
                                        // The VIP recharge redirect applies to non-VIP users only
                                        // while UserDao.vipEnableThreshold is set. With the
                                        // threshold off, every user goes on to copy or purchase.
                                        if (!UserDao.isVip() && UserDao.vipEnableThreshold) {
                                            showVipRechargePopup(
                                                this@ChatActivity,
                                                getString(R.string.vip_to_view_the_goddess),
                                                0
                                            )
                                        } else {
                                            val weChatNum =
                                                findViewById<ChatLayout>(R.id.chat_layout).noticeLayout?.wechatView?.text.toString()
                                            if (!weChatNum.contains("*")) {
                                                copyText(this@ChatActivity, weChatNum)
                                                showCenterToast(getString(R.string.txt_copy_successfully))
                                            } else {
                                                // The prompt concatenates the consume text, the
                                                // peer's contact_price from mUserAnchorInfo and the
                                                // gold unit.
                                                val content =
                                                    getString(R.string.cheking_contact_details_consume) + mUserAnchorInfo?.settings?.contact_price + getString(
                                                        R.string.txt_gold
                                                    )
                                                (
                                                    SpeedConfirmPopup(
                                                        this@ChatActivity,
                                                        content
                                                    ) { confirm: Boolean ->
                                                        if (confirm) {
                                                            buyContact()
                                                        }
                                                    }).showPopup(this@ChatActivity)
                                            }
                                        }
                                    }
                                })
                        }
                        if (findViewById<ChatLayout>(R.id.chat_layout).getNoticeLayout()
                                ?.getQQCopyView() != null
                        ) {
                            // Same flow as the weixin button, but it reads and copies the text of
                            // the qq view.
                            findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.getQQCopyView()
                                .setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        UmengEvent.eventContactWay()
                                        if (!UserDao.isVip() && UserDao.vipEnableThreshold) {
                                            showVipRechargePopup(
                                                this@ChatActivity,
                                                getString(R.string.vip_to_view_the_goddess),
                                                0
                                            )
                                        } else {
                                            val qqNum =
                                                findViewById<ChatLayout>(R.id.chat_layout).getNoticeLayout()
                                                    ?.getQQView()?.text.toString()
                                            if (!qqNum.contains("*")) {
                                                copyText(this@ChatActivity, qqNum)
                                                showCenterToast(getString(R.string.txt_copy_successfully))
                                            } else {
                                                val content =
                                                    getString(R.string.cheking_contact_details_consume) + mUserAnchorInfo?.settings?.contact_price + getString(
                                                        R.string.txt_gold
                                                    )
                                                (
                                                    SpeedConfirmPopup(
                                                        this@ChatActivity,
                                                        content
                                                    ) {
                                                        if (it) {
                                                            buyContact()
                                                        }
                                                    }).showPopup(this@ChatActivity)
                                            }
                                        }
                                    }
                                })
                        }
                    } else {
                        // A response that is not ok, or that has no data, hides the notice just as
                        // a request error does.
                        findViewById<ChatLayout>(R.id.chat_layout).noticeLayout?.alwaysShow(false)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    findViewById<ChatLayout>(R.id.chat_layout).noticeLayout?.alwaysShow(false)
                }
            })
    }

    /**
     * Adds the peer's IM id from mChatInfo.id as a friend and only logs the result code and info.
     * onMessageSend calls it each time a send is allowed, whether the message was free or the
     * charge was confirmed.
     */
    fun addFriend() {
        MessageManager.addFriend(mChatInfo.id) {
            logd(
                TAG,
                "添加好用成功：${it?.resultCode}, ${it?.resultInfo}"
            )
        }
    }

    /**
     * Runs once, from loadUserVipLevel's callbacks, with isVip describing the peer's level. The
     * right bubble for one's own messages follows the current user's own VIP chat_bubble, whereas
     * the left bubble for the peer follows isVip. Every click, send and draw handler on the chat
     * layout is attached here, so none of them exist before the VIP request finishes.
     */
    private fun initChat(chatInfo: ChatInfo, isVip: Boolean) {
        findViewById<ChatLayout>(R.id.chat_layout).initDefault()
        findViewById<ChatLayout>(R.id.chat_layout).messageLayout.avatarRadius = 50
        // Both fields are set before any request below that uses mUserId, such as
        // loadUserContract, loadUserInfo and the handlers' calls, can run.
        mUserId = chatInfo.userId
        mUserName = chatInfo.chatName
        findViewById<ChatLayout>(R.id.chat_layout).setChatInfo(chatInfo)
        // File sending is switched off in the input bar; pictures go through onMoreTalk and
        // onActivityResult instead.
        findViewById<ChatLayout>(R.id.chat_layout).inputLayout?.disableSendFileAction(true)
        if (findViewById<ChatLayout>(R.id.chat_layout).getTitleBar() != null) {
            if (findViewById<ChatLayout>(R.id.chat_layout).getTitleBar().getRightIcon() != null) {
                findViewById<ChatLayout>(R.id.chat_layout).getTitleBar().rightIcon
                    .setImageResource(R.mipmap.icon_black_more)
            }
        }
        // The peer's profile selfSignature is used as the image path for the title bar's userLevel
        // icon; a null profile loads an empty path.
        val profile = TIMFriendshipManager.getInstance().queryUserProfile(chatInfo.id)
        val userVipInfo: UserVipInfo? = UserDao.userVipInfo()
        // Both values come from the current user's own VIP info, with empty strings when it is
        // absent, so the skin checks below are skipped.
        val svg = userVipInfo?.current?.background ?: ""
        val cbSkin = userVipInfo?.current?.chat_bubble ?: ""
        if (findViewById<ChatLayout>(R.id.chat_layout).getTitleBar()?.userLevel != null) {
            ImageLoaderUtil.loadImgNoPlace(
                this,
                findViewById<ChatLayout>(R.id.chat_layout).getTitleBar().userLevel,
                profile?.selfSignature ?: ""
            )
        }
        if (!TextUtils.isEmpty(svg)) {
            if (findViewById<ChatLayout>(R.id.chat_layout) != null) {
                if (findViewById<ChatLayout>(R.id.chat_layout).getMessageBackGround() != null) {
                    loadSvg(findViewById<ChatLayout>(R.id.chat_layout).getMessageBackGround(), svg)
                }
            }
        }
        // Any non-empty chat_bubble value selects the VIP drawable for the user's own messages;
        // otherwise null is passed for the right bubble.
        if (!TextUtils.isEmpty(cbSkin)) {
            if (findViewById<ChatLayout>(R.id.chat_layout)?.getMessageLayout() != null) {
                findViewById<ChatLayout>(R.id.chat_layout).messageLayout
                    .setRightBubble(resources.getDrawable(R.drawable.chat_bubble_myself_vip))
            }
        } else {
            if (findViewById<ChatLayout>(R.id.chat_layout)?.getMessageLayout() != null) {
                findViewById<ChatLayout>(R.id.chat_layout).messageLayout
                    .setRightBubble(null)
            }
        }
        // isVip is true only when the peer's current level value was above zero in
        // loadUserVipLevel.
        if (isVip) {
            if (findViewById<ChatLayout>(R.id.chat_layout)?.getMessageLayout() != null) {
                findViewById<ChatLayout>(R.id.chat_layout).messageLayout.setLeftBubble(resources.getDrawable(
                    R.drawable.chat_bubble_other_vip
                ))
            }
        } else {
            if (findViewById<ChatLayout>(R.id.chat_layout)?.getMessageLayout() != null) {
                findViewById<ChatLayout>(R.id.chat_layout).messageLayout.setLeftBubble(null)
            }
        }
        // Contact details and anchor info load only when UserDao.isGirl() is false. For other
        // accounts the notice layout keeps its default state and mUserAnchorInfo stays null.
        if (!UserDao.isGirl()) {
            loadUserContract()
            loadUserInfo()
        }
        if (findViewById<ChatLayout>(R.id.chat_layout).getTitleBar() != null) {
            // The right title icon opens a two-item menu anchored on rightTitle. Index 0 edits the
            // remark, and index 1 opens ComplaintActivity with the type "PrivateMessage" and
            // mUserId.
            findViewById<ChatLayout>(R.id.chat_layout).getTitleBar().getRightIcon()
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val titleBar = findViewById<ChatLayout>(R.id.chat_layout).titleBar

                        (
                            DeleteDynamicDialog(
                                this@ChatActivity, arrayListOf(
                                    ItemBean(
                                        0,
                                        getString(R.string.txt_remark)
                                    ), ItemBean(0, getString(R.string.txt_complaint))
                                )
                            ) { index: Int ->
                                when (index) {
                                    0 -> {
                                        UmengEvent.eventRemark()
                                        showPopup(this@ChatActivity, EditRemarkPopup(this@ChatActivity) {
                                            val param = HashMap<String, Any>()
                                            // The remark is written to the friend field
                                            // Tag_SNS_IM_Remark. On success the title shows the
                                            // new remark at once and
                                            // EventRefreshConversation(true) is posted for
                                            // subscribers; on failure only a message is shown.
                                            param["Tag_SNS_IM_Remark"] =
                                                it //修改备注信息为marknames
                                            TIMFriendshipManager.getInstance().modifyFriend(
                                                chatInfo.id,
                                                param,
                                                object : TIMCallBack {
                                                    override fun onError(
                                                        code: Int,
                                                        msg: String?
                                                    ) {
                                                        showMessage(getString(R.string.failed_to_modify_note))
                                                    }

                                                    override fun onSuccess() {
                                                        findViewById<ChatLayout>(R.id.chat_layout).titleBar?.setTitle(
                                                            it,
                                                            ITitleBarLayout.POSITION.MIDDLE
                                                        )
                                                        EventBus.getDefault()
                                                            .post(EventRefreshConversation(true))
                                                    }
                                                })
                                        }).show()

                                    }
                                    1 -> {
                                        ComplaintActivity.actionComplaint(
                                            this@ChatActivity,
                                            "PrivateMessage", mUserId
                                        )
                                    }
                                }
                            }).showPopup(this@ChatActivity, titleBar!!.rightTitle
                        )
                    }
                })
        }
        findViewById<ChatLayout>(R.id.chat_layout).inputLayout
            .setVideoAudioHandler(object : InputLayout.VideoAudioHandler {
                // TalkTypePopup lets the user pick a call type, which is passed straight to
                // CallManager.call. onAudioTalk below skips the popup and always requests an audio
                // call.
                override fun onVideoTalk() {
                    (
                        TalkTypePopup(this@ChatActivity, mUserId) {
                            CallManager.call(this@ChatActivity, mUserId, it)

                        }).showPopup(this@ChatActivity
                    )
                }

                // The outcome is reported only through callback. onSuccess follows a passed cost
                // check, and onFailure follows the VIP block, a declined charge, a non-zero server
                // code or a network error. The keyboard is hidden first, so dialogs are not
                // covered.
                override fun onMessageSend(content: String, callback: ResultCallback<Void>?) {
                    UmengEvent.eventSendMessage()
                    KeyboardUtils.hideSoftInput(this@ChatActivity)
                    // This block applies only to accounts that are neither VIP nor isGirl, and
                    // only while vipEnableThreshold is set. It reports failure code 0 with no
                    // message.
                    if (!UserDao.isVip() && !UserDao.isGirl() && UserDao.vipEnableThreshold) {
                        // 非vip，也不是主播，不允许发消息
                        showVipRechargePopup(
                            this@ChatActivity,
                            getString(R.string.host_settings_vip_reply),
                            0
                        )
                        callback?.onFailure(0, null)
                        return
                    }
                    showLoading(getString(R.string.txt_sending))
                    // A response code of 0 means the send is accepted. When has_free is false and
                    // isShowCostTip is true, the user must confirm the stated amount first. A free
                    // message, or a tip already confirmed within 24 hours, is sent without asking:
                    // for example, has_free false with a confirmation two hours ago sends
                    // silently.
                    requestApi(
                        Api.getApiService().checkMessageCost(mUserId),
                        object : ObserverResponseListener<BaseResponse<MessageCost>> {
                            override fun onNext(t: BaseResponse<MessageCost>?) {
                                logd(TAG, "checkMessageCost.success: " + t?.code + ": " + t?.data)
                                if (t != null && t.code == 0) {
                                    hideLoading()
                                    if (!t.data.has_free && isShowCostTip) {
                                        if (!t.data.has_free && isShowCostTip) {
                                            val string = getString(R.string.set_private_message_charges)+" " + t.data.amount + getString(R.string.txt_gold_article)
                                            showConfirm(
                                                this@ChatActivity,
                                                string
                                            ) {
                                                // Confirming sends the message, restarts the 24-hour
                                                // window and adds the friend. Declining reports
                                                // failure with the cancel_sending text and leaves
                                                // the timestamp unchanged.
                                                if (it) {
                                                    callback?.onSuccess(null)
                                                    updateLastShowCostTip()
                                                    addFriend()
                                                } else {
                                                    callback?.onFailure(
                                                        0,
                                                        getString(R.string.cancel_sending)
                                                    )
                                                }
                                            }
                                        }
                                    } else {
                                        //添加关注
                                        callback?.onSuccess(null)
                                        addFriend()
                                    }
                                } else {
                                    // A non-zero code is shown as code:message and passed on
                                    // unchanged to callback.onFailure.
                                    hideLoading()
                                    showCenterLongToast(t?.code.toString() + ":" + t?.message)
                                    if (callback != null) {
                                        callback?.onFailure(t!!.code, t.message)
                                    }
                                }
                            }

                            // Network errors are shown and reported to the callback under code 500
                            // with the error's localized message.
                            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                                loge(TAG, "checkMessageCost.error", e)
                                hideLoading()
                                showCenterLongToast(500.toString() + ":" + e!!.localizedMessage)
                                callback?.onFailure(500, e!!.localizedMessage)
                            }
                        })
                }

                override fun onAudioTalk() {
                    CallManager.call(this@ChatActivity, mUserId, CallManager.CallType.AUDIO)
                }

                // Returns true only for VIP or isGirl accounts; the others see the voice recharge
                // popup and get false.
                override fun onVoiceTalk(): Boolean {
                    UmengEvent.eventSendVoice()
                    return if (UserDao.isVip() || UserDao.isGirl()) {
                        true
                    } else {
                        showVipRechargePopup(
                            this@ChatActivity,
                            getString(R.string.become_vip_to_send_voice),
                            0
                        )
                        false
                    }
                }

                // Index 0 is the gallery and index 1 the camera; any other index returns false.
                // The gallery path returns false even for VIPs, because this activity opens the
                // picker itself and sends the chosen image in onActivityResult. The camera returns
                // true only for VIPs.
                override fun onMoreTalk(index: Int): Boolean {
                    return when (index) {
                        0 -> {
                            UmengEvent.eventCameraPhoto("Chat:点击照片")
                            if (UserDao.isVip()) {
                                openGallery(this@ChatActivity, 1, REQUEST_CODE_PHOTO)
                                false
                            } else {
                                showVipRechargePopup(
                                    this@ChatActivity,
                                    getString(R.string.become_vip_to_send_pictures),
                                    0
                                )
                                false
                            }
                        }
                        1 -> {
                            UmengEvent.eventCameraPhoto("Chat:点击相机")
                            if (UserDao.isVip()) {
                                true
                            } else {
                                showVipRechargePopup(
                                    this@ChatActivity,
                                    getString(R.string.become_vip_to_taking_photos),
                                    0
                                )
                                false
                            }
                        }
                        else -> false
                    }
                }
            })
        findViewById<ChatLayout>(R.id.chat_layout).getSendGiftView()
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    KeyboardUtils.hideSoftInput(this@ChatActivity)
                    // The gift popup targets the peer through mUserId; the keyboard is hidden
                    // first so the popup is not covered.
                    showGiftPopup(this@ChatActivity, mUserId, 1)
                }
            })
        findViewById<ChatLayout>(R.id.chat_layout).getMessageLayout()
            .setOnItemClickListener(object : MessageLayout.OnItemClickListener {
                override fun onMessageLongClick(view: View?, position: Int, messageInfo: MessageInfo?) {
                    findViewById<ChatLayout>(R.id.chat_layout).getMessageLayout()
                        .showItemPopMenu(position - 1, messageInfo, view)
                }

                // Tapping the peer's avatar opens their profile, with the sender's IM id converted
                // to a user id by UserDao. A null message or one's own avatar does nothing.
                override fun onUserIconClick(view: View?, position: Int, messageInfo: MessageInfo?) {
                    if (messageInfo == null) {
                        return
                    }
                    if (!messageInfo.isSelf) {
                        PersonCenterActivity.actionPersonCenter(
                            this@ChatActivity,
                            UserDao.getUserIdByImId(messageInfo.fromUser)
                        )
                    }
                }
            })
        findViewById<ChatLayout>(R.id.chat_layout)?.setOnMessageListener(object :
            AbsChatLayout.onMessageSendStateListener {
            // Send failures are mapped by code. 90001 and 95001 show the free-message-end popup,
            // 10130 the VIP reply recharge popup, and 6014 shows loading while logging in to IM
            // again. 2003 shows the account-not-exist message, and any other code is shown as
            // code:msg.
            override fun sendFailed(code: Int, msg: String?) {
                when (code) {
                    90001 -> {
                        FreeEndPopup.showForFreeMessage(this@ChatActivity) {
                        }
                    }
                    10130 -> {
                        showVipRechargePopup(
                            this@ChatActivity,
                            getString(R.string.host_settings_vip_reply),
                            0
                        )
                    }
                    6014 -> {
                        showLoading(getString(R.string.txt_sending))
                        // Logs in to IM again with the base context; its callback only asks the
                        // user to retry, so the failed message is not resent here.
                        IMLoginUtil.loginIm(baseContext) {
                            showMessage(getString(R.string.failed_to_send_message_try_again))
                        }
                    }
                    2003 -> {
                        showMessage(getString(R.string.other_side_account_not_exist))
                    }
                    95001 -> {
                        FreeEndPopup.showForFreeMessage(this@ChatActivity) {
                        }
                    }
                    else -> {
                        showMessage(code.toString() + ":" + msg)
                    }
                }
            }

            override fun sendSuccess() {
            }

            override fun onMessageLoadComplete() {
            }
        })
        // Registering this activity routes custom messages to onDraw; it runs last, after all
        // other handlers are attached.
        findViewById<ChatLayout>(R.id.chat_layout).getMessageLayout()
            .setOnCustomMessageDrawListener(this)
    }

    /**
     * Stops any voice message playback when the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        AudioPlayer.getInstance().stopPlay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The nullable lookup skips exitChat when the layout view is not found.
        findViewById<ChatLayout?>(R.id.chat_layout)?.exitChat()
    }

    /**
     * Stores the peer's anchor info for the contact price prompt. Errors and non-ok responses
     * leave mUserAnchorInfo as it was.
     */
    private fun loadUserInfo() {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().getAnchorInfo(mUserId),
            object : ObserverResponseListener<BaseResponse<OtherAnchorInfo>?> {
                override fun onNext(t: BaseResponse<OtherAnchorInfo>?) {
                    if (t != null && t!!.isOk) {
                        mUserAnchorInfo = t.data
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {}
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventRefresh(event: EventRefreshMsg) {
        // Subscribed on the main thread, so reloading the message list touches the views on the UI
        // thread.
        findViewById<ChatLayout>(R.id.chat_layout).loadChatMessages(null)
    }

    /**
     * Buys the peer's contact details. On success it posts EventUpdateUserInfo(true), writes the
     * returned weixin and qq into the notice views and labels both buttons txt_copy, so the next
     * click copies. A non-ok response shows the server message, and errors are ignored.
     */
    fun buyContact() {
        Api.getBaseModel().subscribe(
            this, Api.getApiService().buyContactWay(mUserId),
            object :
                ObserverResponseListener<BaseResponse<ContactInfo>> {
                override fun onNext(t: BaseResponse<ContactInfo>) {
                    if (t.isOk) {
                        EventBus.getDefault().post(
                            EventUpdateUserInfo(
                                true
                            )
                        )
                        showMessage(getString(R.string.buy_contact_details_success))
                        findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.wechatView
                            .setText(t.data.weixin)
                        findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.getQQView()
                            .setText(t.data.qq)
                        findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.wechatCopyView
                            .setText(getString(R.string.txt_copy))
                        findViewById<ChatLayout>(R.id.chat_layout).noticeLayout.getQQCopyView()
                            .setText(getString(R.string.txt_copy))
                    } else {
                        showMessage(t.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {}
            })
    }

    /**
     * Every outcome calls initChat, so the chat opens even when the lookup fails. isVip is true
     * only when data.current.value is above zero: a value of 3 gives true, while 0 or a missing
     * value gives false.
     */
    private fun loadUserVipLevel(userId: Int, chatInfo: ChatInfo) {
        Api.getBaseModel().subscribe(
            this, Api.getApiService().loadUserLevel(userId),
            object :
                ObserverResponseListener<BaseResponse<UserVipInfo>?> {
                override fun onNext(t: BaseResponse<UserVipInfo>?) {
                    if (t != null && t!!.isOk) {
                        initChat(
                            chatInfo,
                            (t!!.data?.current?.value ?: 0) > 0
                        )
                    } else {
                        initChat(chatInfo, false)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    initChat(chatInfo, false)
                }
            }, true, false
        )
    }

    /**
     * Only the first selected path is sent, as an image message built from a file Uri, and the
     * keyboard is hidden afterwards. Results without data are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PHOTO && data != null) {
            val photos = Matisse.obtainPathResult(data)
            if (photos != null && photos.isNotEmpty()) {
                findViewById<ChatLayout>(R.id.chat_layout).inputLayout.messageHandler
                    .sendMessage(
                        MessageInfoUtil.buildImageMessage(Uri.fromFile(File(photos[0])), true)
                    )
                findViewById<ChatLayout>(R.id.chat_layout).inputLayout.hideSoftInput()
            }
        }
    }


    /**
     * The custom element's data bytes carry a type tag, its extension carries a JSON payload and
     * its description carries the display text. BEAN payloads are parsed into a Bean and rendered
     * by the resulting object itself. INVITE_VIP draws an invitation card, Tip draws a centred
     * notice with an invite link, and any other tag draws nothing.
     */
    override fun onDraw(parent: ICustomMessageViewGroup?, messageInfo: MessageInfo?) {
        val timCustElem = messageInfo?.timMessage?.customElem as V2TIMCustomElem
        // Kotlin's String(ByteArray) decodes as UTF-8, so the tag must match one of the literals
        // exactly, including case.
        val data = String(timCustElem.data)
        when (data) {
            "BEAN" -> {
                val bean =
                    String(timCustElem.extension).translateJson(Bean::class.java).toSpeechcraft()
                bean?.renderTo(this, parent!!, messageInfo)
            }
            "INVITE_VIP" -> {
                val invite =
                    String(timCustElem.extension).translateJson(MsgInviteData::class.java)
                val tagFreeTip =
                    LayoutInflater.from(this).inflate(R.layout.item_invite_vip, null, false)
                tagFreeTip.findViewById<TextView>(R.id.tv_custom_content)
                    .text = timCustElem.description
                val confirmButton = tagFreeTip.findViewById<TextView>(R.id.tv_custom_confirm)
                // The sender never sees the confirm button. The receiver's button opens the VIP
                // centre with inviterId taken from the payload.
                if (messageInfo!!.isSelf) {
                    confirmButton.visibility = View.GONE
                } else {
                    confirmButton.visibility = View.VISIBLE
                    confirmButton.setOnClickListener {
                        VipCenterActivity.actionVipCenter(this, invite.inviterId)
                    }
                }
                // The card is half the app screen width: a 1080 px screen gives a 540 px card,
                // with its height wrapping the content.
                val layoutParams = RelativeLayout.LayoutParams(ScreenUtils.getAppScreenWidth()/2, RelativeLayout.LayoutParams.WRAP_CONTENT)
                tagFreeTip.layoutParams = layoutParams
                parent?.addMessageContentView(tagFreeTip)
            }

            "Tip" -> {
                val tagFreeTip =
                    LayoutInflater.from(this).inflate(R.layout.item_chat_tip, null, false)
                tagFreeTip.findViewById<TextView>(R.id.tv_tip_content).text =
                    Html.fromHtml(timCustElem.description)
                // The invite_now phrase inside the tip becomes a blue, non-underlined, non-bold
                // link. Confirming the popup sends an INVITE_VIP custom message whose extension is
                // a MsgInviteData holding the current user id as JSON. The other side's onDraw
                // turns that message into the invitation card above.
                tagFreeTip.findViewById<TextView>(R.id.tv_tip_content)
                    .applyLinks(Link(getString(R.string.invite_now)).setTextColor(ContextCompat.getColor(this,
                        R.color.text_blue)).setUnderlined(false).setBold(false).setOnClickListener {
                        (
                            SpeedConfirmPopup(this@ChatActivity, getString(R.string.determine_invite_other_side_open_vip)){
                                if (it) {
                                   findViewById<ChatLayout>(R.id.chat_layout).inputLayout.messageHandler
                                       .sendMessage(MessageInfoUtil.buildCustomMessage("INVITE_VIP",getString(R.string.invite_other_side_open_vip_chat_free),GsonUtils.toJson(MsgInviteData(UserDao.userId.toString()))))
                                }
                            }
                            ).showPopup(this)
                    })
                val layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                tagFreeTip.layoutParams = layoutParams
                // The tip is added as a full-width, horizontally centred item view, whereas the
                // invitation card goes in as message content.
                parent?.addMessageItemView(tagFreeTip)
            }

        }
    }

}
