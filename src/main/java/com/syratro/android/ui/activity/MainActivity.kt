/*
 * Hosts the app's main screen: a bottom bar of five tabs whose taps go through handleFragment,
 * which highlights the tab and either swaps the shared container fragment or, for the middle tab,
 * opens the live chat screen. initView starts a chain of requests: the user info response leads to
 * IM login and message listening, then to initData, whose update check, price list and post
 * requests decide between update and profile-video flows. guideUsers runs the welfare, sign-in and
 * notification popups one after another. EventBus handlers let other screens switch tabs, refresh
 * the VIP level, restart sign-in or show recharge popups. Listeners registered at startup are
 * removed in onDestroy, and the timer callback sends periodic heartbeats.
 */
package com.syratro.android.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.View

import androidx.fragment.app.Fragment
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.dueeeke.videoplayer.player.VideoViewManager
import com.lxj.xpopup.XPopup
import com.syratro.android.R
import com.syratro.android.agora.rtm.RtmManager
import com.syratro.android.base.BaseActivity
import com.syratro.android.base.BaseResponse
import com.syratro.android.common.im.IMLoginUtil
import com.syratro.android.entity.EventGuideCall
import com.syratro.android.entity.dynamic.DynamicInfo
import com.syratro.android.entity.event.EventScrollTop
import com.syratro.android.entity.event.EventSign
import com.syratro.android.entity.event.EventSwitchFragment
import com.syratro.android.entity.event.EventWxPaySuccess
import com.syratro.android.entity.launch.UpdateInfo
import com.syratro.android.entity.user.GalleryExitInfo
import com.syratro.android.entity.user.UserInfo
import com.syratro.android.entity.user.UserVipInfo
import com.syratro.android.entity.SignCheck
import com.syratro.android.entity.ProfileCompletedBean
import com.syratro.android.entity.GuideUserInfo
import com.syratro.android.entity.chat.CustomGiftMsg
import com.syratro.android.entity.event.EventRefreshConversation
import com.syratro.android.manager.GuideManager
import com.syratro.android.manager.MessageManager
import com.syratro.android.manager.NotificationManager
import com.syratro.android.manager.TimerManager
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserConfig
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.livechat.LiveChatAudienceActivity
import com.syratro.android.ui.activity.mine.ModifyUserActivity
import com.syratro.android.ui.fragment.IndexFragment
import com.syratro.android.ui.fragment.dynamic.DynamicFragment
import com.syratro.android.ui.fragment.grabchat.SpeedChatFragment
import com.syratro.android.ui.fragment.me.MineFragment
import com.syratro.android.ui.fragment.message.MessageFragment1
import com.syratro.android.ui.popup.NotificationSettingRemindPopup
import com.syratro.android.ui.popup.OneKeyWelfarePopup
import com.syratro.android.ui.popup.ProfileCompletePopup
import com.syratro.android.ui.popup.SignPopup
import com.syratro.android.ui.popup.TipsPopup
import com.syratro.android.ui.service.AffairManager
import com.syratro.android.ui.service.HandleWorker
import com.syratro.android.utils.ExceptionHandle.ResponeThrowable
import com.syratro.android.utils.compareVersion
import com.syratro.android.utils.LitePalUtils
import com.syratro.android.utils.SoundPoolUtil
import com.syratro.android.utils.SvgUtil
import com.syratro.android.utils.UmengEvent
import com.syratro.android.utils.downloadApk
import com.syratro.android.utils.getChannelId
import com.syratro.android.utils.logd
import com.syratro.android.utils.modifyImUserInfo
import com.syratro.android.utils.replaceFragment
import com.syratro.android.utils.requestApi
import com.syratro.android.utils.showCenterToast
import com.syratro.android.utils.showCheckUpdate
import com.syratro.android.utils.showPopup
import com.syratro.android.utils.showRechargeCoin
import com.syratro.android.utils.showVipRechargePopup
import com.syratro.android.utils.showVipUpdateTipPopup
import com.syratro.android.utils.translateJson
import com.syratro.android.utils.progress.ObserverResponseListener
import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMMessage
import com.tencent.imsdk.v2.V2TIMMessageReceipt
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit

import io.reactivex.Observable

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own tab click listener, unread-count watcher, app foreground listener and timer
 * listener. Each of these is registered in initView or handleIMEvent and unregistered in
 * onDestroy.
 */
class MainActivity : BaseActivity(), View.OnClickListener,
    ConversationManagerKit.MessageUnreadWatcher
    , Utils.OnAppStatusChangedListener, TimerManager.ITimerListener {

    // Assigned in initView before the first handleFragment call. swtichSvg reads it, so selecting
    // a tab before that point would throw for an uninitialized lateinit property.
    private lateinit var mSvgUtil: SvgUtil

    // Null until IM login completes and the listener is built. It is kept so onDestroy can remove
    // that same instance from the IM message manager.
    private var mMsgListener: V2TIMAdvancedMsgListener? = null

    // Tab fragments, created once and indexed by the tab positions passed to handleFragment. The
    // same Fragment objects are handed to replaceFragment on every switch.
    private var mFragmentList: MutableList<Fragment> = mutableListOf()

    override fun getTranslucentStatus(): Boolean = true

    override fun getDarkMode(): Boolean? = true

    /**
     * 当前选中的 tab，初始为 -1
     */
    private var mCurrentIndex = -1
    // Time of the previous back press in milliseconds; 0 means no press is waiting for
    // confirmation.
    private var lastBackTime = 0L

    companion object {
        /**
         * Opens the main screen and finishes the calling activity, so the caller does not stay on
         * the back stack beneath it.
         */
        fun actionMain(activity: Activity) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.finish()
        }
    }

    // The order of these adds fixes the indices used by onClick and handleFragment: 0
    // IndexFragment, 1 DynamicFragment, 2 SpeedChatFragment, 3 MessageFragment1, 4 MineFragment.
    init {
        mFragmentList.add(IndexFragment())
        mFragmentList.add(DynamicFragment())
        mFragmentList.add(SpeedChatFragment())
        mFragmentList.add(MessageFragment1())
        mFragmentList.add((MineFragment()))
    }

    override fun initView() {
        // The timer listener and app-status listener registered here are removed in onDestroy.
        TimerManager.instance.registerListener(this)
        GuideManager.instance.run()
        AppUtils.registerAppStatusChangedListener(this)
        fl_main_index.setOnClickListener(this)
        fl_main_dynamic.setOnClickListener(this)
        fl_main_speed_grab.setOnClickListener(this)
        fl_main_chat.setOnClickListener(this)
        fl_main_mine.setOnClickListener(this)

        // This assignment must stay before handleFragment(0) below, which reaches swtichSvg
        // through selectTab.
        mSvgUtil = SvgUtil.getInstance()
        // Starts the user-info chain. IM login and initData only run once the UserInfo response
        // arrives.
        loadUserInfo()
        // mCurrentIndex is still -1 at this point, so the first tab's fragment is always attached.
        handleFragment(0)
        // Queues HandleWorker once each time this activity is created.
        val request = OneTimeWorkRequest.Builder(HandleWorker::class.java)
            .build()
        WorkManager.getInstance(applicationContext)
            .enqueue(request)
        RtmManager.instance.login()
        // Sends one heartbeat right away when heartbeats are enabled; later ones come from
        // timer().
        hearbeat()
    }

    // Logs into IM. Inside the login callback it pushes the user's profile fields, loads
    // conversations and attaches the message listener.
    private fun handleIMEvent(userInfo: UserInfo) {
        IMLoginUtil.loginIm(this) {
            val hashMap = HashMap<String, Any>()
            // Only non-girl users get the VIP icon as their signature. An empty string is sent
            // when there is no VIP info or icon.
            if (!UserDao.isGirl()) {
                hashMap["Tag_Profile_IM_SelfSignature"] = UserDao.userVipInfo()?.current?.icon ?: ""
            }
            hashMap["Tag_Profile_IM_Nick"] = userInfo.nick_name
            hashMap["Tag_Profile_IM_Image"] = userInfo.avatar
            // Gender is sent as 2 when the user's gender value counts as a girl, and as 1
            // otherwise.
            hashMap["Tag_Profile_IM_Gender"] =
                if (UserDao.isGirlByGender(userInfo.gender.value)) 2 else 1
            modifyImUserInfo(hashMap)
            // Runs inside the login callback, so conversations load and the unread watcher
            // attaches only after login has returned.
            updateConversation()
            val listener = object : V2TIMAdvancedMsgListener() {
                override fun onRecvNewMessage(msg: V2TIMMessage?) {
                    super.onRecvNewMessage(msg)
                    // Every incoming message, whatever its type, calls setSystemConversationTop
                    // and asks conversation lists to refresh before the type-specific handling
                    // below.
                    MessageManager.instance.setSystemConversationTop()
                    EventBus.getDefault().post(EventRefreshConversation())
                    if (msg != null) {
                        if (msg.elemType == (V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM)) {
                            val customElem = msg.customElem
                            // The custom element's data bytes are read as UTF-8 text and act as a
                            // marker. Only the exact text GIFT is handled; other custom messages
                            // get no further handling.
                            val customData = String(customElem.data, Charsets.UTF_8)

                            if (customData == "GIFT") {

                                val extension = customElem.extension
                                // For gifts, the extension bytes hold JSON for CustomGiftMsg, and
                                // its gift animation value is handed to AffairManager.
                                val giftMsg = String(extension, Charsets.UTF_8).translateJson(CustomGiftMsg::class.java)
                                AffairManager.getInstance().handleAffair(giftMsg.gift.ani)

                            }
                        } else {
                            // A non-custom message rings only when ringing is enabled, the message
                            // is unread, and its element type is neither 0 nor 9.
                            if (UserDao.enableMessageRing && !msg.isRead && msg.elemType != 9 && msg.elemType != 0)
                                SoundPoolUtil.playPMRing()
                        }
                    }
                }

                override fun onRecvC2CReadReceipt(receiptList: MutableList<V2TIMMessageReceipt>?) {
                    super.onRecvC2CReadReceipt(receiptList)
                }

                override fun onRecvMessageRevoked(msgID: String?) {
                    super.onRecvMessageRevoked(msgID)
                }
            }
            // Stored before registering, so onDestroy can remove exactly this listener.
            mMsgListener = listener
            V2TIMManager.getMessageManager().addAdvancedMsgListener(listener)

        }

    }

    // Runs after the UserInfo response in loadUserInfo. It fetches call prices, the update check
    // and the latest posts in one concatenated stream, and separately starts the guide-user popup
    // chain.
    private fun initData() {

        val chat_price = Api.getApiService().loadCallPrice()
        val upgrade = Api.getApiService().checkUpgrade(
            getChannelId(
                this@MainActivity
            )
        )
        val latest = Api.getApiService().loadLatestPost(3)
        // concat subscribes to each source only after the previous one completes, so onNext sees
        // the prices, then the update info, then the post info. An error stops the remaining
        // sources.
        val concat = Observable.concat(chat_price, upgrade, latest)
        // Runs independently of the concat stream, so these popups do not wait for the update
        // check.
        guideUsers()
        Api.getBaseModel().subscribe(
            this,
            concat,
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>?) {
                    if (response != null && response.isOk() && response.data != null) {
                        // Responses are told apart by the runtime type of data, not by arrival
                        // order. Anything that is neither UpdateInfo nor DynamicInfo is treated as
                        // the price list.
                        when (val body = response.data) {
                            is UpdateInfo -> {
                                // Versions are compared part by part as numbers, e.g. local
                                // "1.2.3" against remote "1.2.4" gives < 0, so an update is
                                // offered.
                                if (compareVersion(AppUtils.getAppVersionName(), body.version) < 0) {
                                    // A forced update skips the profile-video check. Otherwise
                                    // that check runs alongside the download or the update dialog.
                                    if (!body.isForce_update) {
                                        loadVipOrShowPopup()
                                    }
                                    // On Wi-Fi the APK is pre-downloaded into the external cache
                                    // directory without a dialog. On other networks the update
                                    // dialog is shown instead.
                                    if (NetworkUtils.isWifiConnected()) {
                                        downloadApk(
                                            body,
                                            "${externalCacheDir?.absolutePath}/Kemi/kemi.apk",
                                            "已在Wifi状态下预下载"
                                        )

                                    } else {
                                        showCheckUpdate(this@MainActivity, body, true)
                                    }
                                } else {
                                    // The app is already up to date, so it goes straight to the
                                    // profile-video check.
                                    loadVipOrShowPopup()
                                }

                            }
                            is DynamicInfo -> {
                                // The first file's URL is used as the avatar. The status text is
                                // passed along unless the status value is 1, in which case an
                                // empty string is passed.
                                body.files?.get(0)?.url?.apply {
                                    LitePalUtils.updateUserAvatar(this, if (body.status.value != 1) body.status?.text else "")
                                }
                            }
                            else -> {
                                // The list is saved as a JSON array string, so it can be read back
                                // from UserDao later.
                                UserDao.chatPriceArray = GsonUtils.toJson(
                                    if (response.data != null) (response.data as List<*>).toTypedArray() else arrayOf(
                                        "50",
                                        "100",
                                        "150",
                                        "200"
                                    )
                                )
                            }
                        }
                    }
                }

                // Any failure in the stream still runs the profile-video check, so a girl who
                // needs verification still sees its popup when these requests fail.
                override fun onError(e: ResponeThrowable) {
                    loadVipOrShowPopup()
                }

            })

    }

    // Loads conversations and subscribes this activity to unread-count changes, which arrive in
    // updateUnread. The watcher is removed in onDestroy.
    private fun updateConversation() {
        ConversationManagerKit.getInstance().loadConversation(null)
        ConversationManagerKit.getInstance().addUnreadWatcher(this)
    }

    // Called when no forced update is pending or when the startup requests fail; it delegates to
    // loadGalleryExit.
    private fun loadVipOrShowPopup() {
        loadGalleryExit()
    }

    // Reloads the VIP level after a successful payment, and show == true also pops the upgrade
    // tip. Both failure paths clear the cached level to an empty string.
    private fun loadUserVipLevel(show: Boolean?) {
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().loadUserLevel(UserDao.userId),
            object : ObserverResponseListener<BaseResponse<UserVipInfo>> {
                override fun onNext(response: BaseResponse<UserVipInfo>) {
                    if (response.isOk() && response.data != null) {
                        if (show == true) {
                            // The tip is shown 400 ms later on whichever activity is on top at
                            // that moment, not necessarily this one. Nothing shows if there is no
                            // top activity.
                            Handler().postDelayed({
                                ActivityUtils.getTopActivity()?.apply {
                                    showVipUpdateTipPopup(
                                        this,
                                        response.data!!.current.text
                                    )
                                }
                            }, 400)
                        }
                        UserDao.userVipLevel = GsonUtils.toJson(response.data)
                    } else {
                        UserDao.userVipLevel = ""
                    }
                }

                override fun onError(e: ResponeThrowable) {
                    UserDao.userVipLevel = ""
                }

            })
    }

    override fun onBackPressed() {
        // Video players tagged list and seamless get the back press first; if either one consumes
        // it, nothing else happens.
        if (VideoViewManager.instance().onBackPress("list")) return
        if (VideoViewManager.instance().onBackPress("seamless")) return
        val currentTime = System.currentTimeMillis()
        // Exiting takes two presses less than 1000 ms apart. Presses at 5000 and 5600 exit;
        // presses at 5000 and 6200 only store 6200 and show the toast again.
        if (currentTime - lastBackTime < 1000) {
            // Reset so that a later press is treated as a first press again.
            lastBackTime = 0
            ActivityUtils.finishAllActivities(true)
        } else {
            lastBackTime = currentTime
            showMessage("再按一次回到桌面")
        }
    }

    override fun getPageName(): String = "首页主界面"

    override fun useEventBus(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_main

    // Requests the user profile first and then the VIP level. The UserInfo branch drives the rest
    // of startup, so if it fails only a toast appears, and neither IM login nor initData runs.
    private fun loadUserInfo() {
        val userVipInfo = Api.getApiService().loadUserLevel(UserDao.userId)
        val userInfo = Api.getApiService().mineInfo()
        val concat = Observable.concat(userInfo, userVipInfo)
        Api.getBaseModel().subscribe(
            this,
            concat,
            object : ObserverResponseListener<BaseResponse<Any>> {
                override fun onNext(response: BaseResponse<Any>) {
                    if (response.isOk() && response.data != null) {
                        when (val body = response.data) {
                            is UserInfo -> {
                                UserDao.updateUser(body)
                                val settings = body.settings
                                // Settings flags are copied into UserDao. Which visibility flag
                                // gets stored depends on gender, and each one stores the inverse
                                // of the server's invisibility flag.
                                UserDao.enableDisturb = settings.isInvisible
                                UserDao.enableVideo = settings.isVideo_enabled
                                UserDao.enableVoice = settings.isAudio_enabled
                                if (body.gender.value == UserConfig.GENDER_FEMALE) {
                                    UserDao.appGirlStyle = true
                                    UserDao.enableSeeHe = !settings.isInvisible_other
                                } else {
                                    UserDao.appGirlStyle = false
                                    UserDao.enableSeeMe = !settings.isInvisible_me
                                }
                                // Both follow-ups need the freshly stored user: the IM profile
                                // fields are built from body, and the checks that follow initData
                                // read UserDao.
                                handleIMEvent(body)
                                initData()
                            }
                            is UserVipInfo -> {
                                // Cached as a JSON string, the same format loadUserVipLevel
                                // writes.
                                UserDao.userVipLevel = GsonUtils.toJson(body)
                            }
                        }
                    }

                }

                override fun onError(e: ResponeThrowable) {
                    showCenterToast("网络异常,请重试~")
                }

            })
    }

    // First step of the startup popup chain: a welfare popup when guide users exist, then sign-in,
    // then the notification-setting reminder. An error here ends the chain with no popups.
    private fun guideUsers() {
        Api.getBaseModel().subscribe(this, Api.getApiService().loadGuideUsers(true), object : ObserverResponseListener<BaseResponse<GuideUserInfo>> {
            override fun onNext(t: BaseResponse<GuideUserInfo>?) {
                if (t != null && t.isOk() && !t.data!!.users.isNullOrEmpty()) {
                    showPopup(this@MainActivity, OneKeyWelfarePopup(this@MainActivity, t.data!!) {
                        // Only choice 0 from the welfare popup moves on to sign-in; any other
                        // choice stops the chain.
                        if (it == 0) loadSignInfo()
                    }).toggle()
                } else loadSignInfo()
            }

            override fun onError(e: ResponeThrowable) {

            }
        })
    }

    /**
     * 任务-资料完成检查
     */
    internal fun profileCompletedBean() {
        // Reached through HelloPopupCallback when its choice is 0. It shows the incomplete-profile
        // tip only when the server reports the profile as not completed, and errors are ignored.
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().missionProfileCompleted(),
            object : ObserverResponseListener<BaseResponse<ProfileCompletedBean>> {
                override fun onNext(response: BaseResponse<ProfileCompletedBean>?) {
                    if (response != null && response.isOk() &&
                        !response.data!!.completed
                    ) {
                        showPopup(
                            this@MainActivity, TipsPopup(
                                this@MainActivity,
                                TipsPopup.Body(
                                    "资料不全",
                                    "您当前吸引力偏低,填写并完善资料,能大大提升您的人气哦！",
                                    "立即完善"
                                )
                            ) {
                                when (it) {
                                    // Only result 1 opens profile editing; other results lead
                                    // nowhere from here.
                                    1 -> ModifyUserActivity.actionModifyUser(this@MainActivity)
                                }
                            }
                        ).toggle()
                    }
                }

                override fun onError(e: ResponeThrowable) {

                }
            }
        )
    }

    /**
     * 任务-签到
     */
    private fun loadSignInfo() {
        // When the sign flag is false, the sign popup is shown, and its choice 0 leads to the
        // notification reminder. When already signed or the response is not ok, the reminder is
        // shown directly. Errors show nothing.
        Api.getBaseModel().subscribe(this, Api.getApiService().signCheck(), object : ObserverResponseListener<BaseResponse<SignCheck>> {
            override fun onNext(response: BaseResponse<SignCheck>?) {
                if (response != null && response.isOk() && !response.data!!.sign
                ) {
                    showPopup(this@MainActivity, SignPopup(this@MainActivity) {
                        if (it == 0)
                            NotificationSettingRemindPopup.show(this@MainActivity)
                    }
                    ).toggle()
                } else{
                    NotificationSettingRemindPopup.show(this@MainActivity)
                }
            }

            override fun onError(e: ResponeThrowable?) {

            }

        })
    }

    // Each tab click maps to a fixed index. The speed-grab tab also records an analytics event
    // before it opens.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_main_index -> handleFragment(0)
            R.id.fl_main_dynamic -> {
                handleFragment(1)
            }
            R.id.fl_main_speed_grab -> {
                UmengEvent.eventSpeedChat()
                handleFragment(2)
            }
            R.id.fl_main_chat -> handleFragment(3)
            R.id.fl_main_mine -> handleFragment(4)
        }
    }

    // Highlights the tab, then shows its content. Index 2 opens LiveChatAudienceActivity and
    // returns before mCurrentIndex changes, so the previously shown tab stays current. Any other
    // index must be 0, 1, 3 or 4 to index mFragmentList.
    private fun handleFragment(index: Int) {
        selectTab(index)
        if (index == 2) {
            LiveChatAudienceActivity.action(this)
            return
        }
        // Because mCurrentIndex starts at -1, the first call always swaps. A repeat tap on the
        // current tab keeps the fragment and is handled below.
        if (mCurrentIndex != index) {
            val fragment: Fragment = mFragmentList[index]
            replaceFragment(
                R.id.fl_main_container,
                fragment,
                this@MainActivity.supportFragmentManager
            )
        }
        when (index) {
            0 -> {
                BarUtils.setStatusBarLightMode(this, true)
                // A second tap on tab 0, 1 or 3 posts EventScrollTop with that index instead of
                // swapping anything.
                if (mCurrentIndex == index) {
                    EventBus.getDefault().post(EventScrollTop(index))
                }
            }
            1 -> {
                BarUtils.setStatusBarLightMode(this, true)
                if (mCurrentIndex == index) {
                    EventBus.getDefault().post(EventScrollTop(index))
                }
            }
            3 -> {
                BarUtils.setStatusBarLightMode(this, true)
                if (mCurrentIndex == index) {
                    EventBus.getDefault().post(EventScrollTop(index))
                }
            }
            4 -> {
                // The last tab uses a non-light status bar and gets no scroll-to-top event.
                BarUtils.setStatusBarLightMode(this, false)
            }
        }
        // Recorded last, because the checks above compare against the previous tab.
        mCurrentIndex = index
    }

    // Sets the selected state on the text and icon of the four fragment tabs so exactly one pair
    // is selected, then refreshes the icon animations. Position 2 and any other value change
    // nothing.
    private fun selectTab(position: Int) {
        when (position) {
            0 -> {
                tv_index.isSelected = true
                iv_index.isSelected = true

                tv_dynamic.isSelected =false
                iv_dynamic.isSelected =false

                tv_message.isSelected = false
                iv_message.isSelected = false

                tv_mine.isSelected = false
                iv_mine.isSelected = false
                swtichSvg()
            }
            1 -> {
                tv_dynamic.isSelected = true
                iv_dynamic.isSelected = true

                tv_index.isSelected =false
                iv_index.isSelected =false

                tv_message.isSelected = false
                iv_message.isSelected = false

                tv_mine.isSelected = false
                iv_mine.isSelected = false
                swtichSvg()
            }
            3 -> {
                tv_message.isSelected = true
                iv_message.isSelected = true

                tv_index.isSelected =false
                iv_index.isSelected =false

                tv_dynamic.isSelected =false
                iv_dynamic.isSelected =false

                tv_mine.isSelected = false
                iv_mine.isSelected = false
                swtichSvg()
            }
            4 -> {
                tv_mine.isSelected = true
                iv_mine.isSelected = true

                tv_index.isSelected =false
                iv_index.isSelected =false

                tv_dynamic.isSelected =false
                iv_dynamic.isSelected =false

                tv_message.isSelected = false
                iv_message.isSelected = false
                swtichSvg()
            }
        }

    }

    // Chooses the branch from whichever icon is selected, checking home first, so it relies on
    // selectTab clearing the other flags. The selected tab loads its own asset and the other three
    // load their u-prefixed assets.
    private fun swtichSvg() {
        if (iv_index.isSelected) {
            mSvgUtil.loadSvg("home.svga", iv_index, 1, null) {}
            mSvgUtil.loadSvg("udynamic.svga", iv_dynamic, 1, null) {}
            mSvgUtil.loadSvg("umessage.svga", iv_message, 1, null) {}
            mSvgUtil.loadSvg("umine.svga", iv_mine, 1, null) {}
        } else if (iv_dynamic.isSelected) {
            mSvgUtil.loadSvg("dynamic.svga", iv_dynamic, 1, null) {}
            mSvgUtil.loadSvg("uhome.svga", iv_index, 1, null) {}
            mSvgUtil.loadSvg("umessage.svga", iv_message, 1, null) {}
            mSvgUtil.loadSvg("umine.svga", iv_mine, 1, null) {}

        } else if (iv_message.isSelected) {
            mSvgUtil.loadSvg("message.svga", iv_message, 1, null) {}
            mSvgUtil.loadSvg("uhome.svga", iv_index, 1, null) {}
            mSvgUtil.loadSvg("udynamic.svga", iv_dynamic, 1, null) {}
            mSvgUtil.loadSvg("umine.svga", iv_mine, 1, null) {}

        } else if (iv_mine.isSelected) {
            mSvgUtil.loadSvg("mine.svga", iv_mine, 1, null) {}
            mSvgUtil.loadSvg("uhome.svga", iv_index, 1, null) {}
            mSvgUtil.loadSvg("udynamic.svga", iv_dynamic, 1, null) {}
            mSvgUtil.loadSvg("umessage.svga", iv_message, 1, null) {}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPaySuccess(event: EventWxPaySuccess) {
        // After a successful payment event, refreshes the cached VIP level and passes on whether
        // to show the upgrade tip.
        if (event.status) {
            loadUserVipLevel(event.show)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSwitchFragment(event: EventSwitchFragment) {
        // Lets other screens switch tabs. The index follows the same rules as a tab tap, including
        // opening the live chat screen for 2.
        handleFragment(index = event.index)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSign(event: EventSign) {
        // Status 0 restarts the sign-in popup flow, 1 calls showHelloPopu, and other values are
        // ignored.
        when(event.status) {
            0 ->
                loadSignInfo()
            1 ->
                showHelloPopu()
        }

    }

    fun showHelloPopu() {
    }

    private fun loadGalleryExit() {
        // Runs only for girls while female verification is enabled; for anyone else nothing
        // happens. The user id and type 3 are sent as the query map.
        if (UserDao.isGirl() && UserDao.enableFemaleVerify) {
            val map = HashMap<String, Any>()
            map["user_id"] = UserDao.userId
            map["type"] = 3
            Api.getBaseModel().subscribe(this,
                Api.getApiService().loadGalleryExit(map), object : ObserverResponseListener<BaseResponse<GalleryExitInfo>> {
                    override fun onNext(t: BaseResponse<GalleryExitInfo>?) {
                        // A missing response or a missing exists value counts as not completed, so
                        // the popup is shown.
                        UserDao.setProfileCompleted(t?.data?.exists?: false)
                        if (!UserDao.isProfileCompleted()) {
                            showProfilePopup()
                        }
                    }

                    override fun onError(e: ResponeThrowable) {
                        // On failure the popup is shown anyway after the error message, just as
                        // for an incomplete profile.
                        showMessage("获取是否上传形象视频失败")
                        showProfilePopup()
                    }

                })
        }
    }

    private fun showProfilePopup() {
        // Touches outside and back presses are both turned off, so dismissing this popup is left
        // to ProfileCompletePopup itself.
        XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .asCustom(ProfileCompletePopup(this))
            .show()
    }

    /**
     * 引导充值弹窗
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun guideCallPopup(event: EventGuideCall) {
        // After 400 ms, a true show opens the VIP recharge popup and false opens coin recharge.
        // Either one appears on whichever activity is on top at that moment, and nothing appears
        // if there is none.
        Handler().postDelayed({
            if (event.show) {
                ActivityUtils.getTopActivity()?.let {
                    showVipRechargePopup(it, "立即成为VIP\n开启与女神的亲密之旅", 0)
                }
            } else {
                ActivityUtils.getTopActivity()?.let {
                    showRechargeCoin(it)
                }
            }
        }, 400)
    }


    override fun updateUnread(unreadNum: Int) {
        // The badge is hidden for zero or negative counts, and 99 and above read as 99+. For
        // example, 5 shows 5 and 120 shows 99+.
        tv_chat_number.visibility = if (unreadNum > 0) View.VISIBLE else View.GONE
        tv_chat_number.text = if (unreadNum >= 99) "99+" else unreadNum.toString()

    }

    override fun onForeground(activity: Activity?) {
        // When the app returns to the foreground, a pending intent held by the call notification
        // channel is sent.
        if (NotificationManager.CHANNEL_CALL.hasPendingIntent) {
            NotificationManager.CHANNEL_CALL.sendPendingIntent()
        }
    }

    override fun onBackground(activity: Activity?) {


    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registrations made in initView and handleIMEvent and disposes the shared
        // timer. mMsgListener may still be null if IM login never finished.
        AppUtils.unregisterAppStatusChangedListener(this)
        TimerManager.instance.unregisterListener(this)
        TimerManager.instance.dispose()
        GuideManager.instance.stop()
        mMsgListener?.let { V2TIMManager.getMessageManager().removeAdvancedMsgListener(it) }
        mMsgListener = null
        ConversationManagerKit.getInstance().removeUnreadWatcher(this)
    }

    private fun hearbeat() {
        // Does nothing when heartbeats are disabled. The response is ignored through an empty
        // listener.
        if (!UserDao.isEnableHeart) return
        requestApi(Api.getApiService().heartbeat(), ObserverResponseListener.Empty())
    }

    override fun timer(timerSeconds: Long, timerTimes: Int) {
        logd(TAG, "timer: ${System.currentTimeMillis() / 1000}, $timerSeconds, $timerTimes")
        // Sends a heartbeat on every sixth tick: tick counts 6, 12 and 18 send one, while 7 to 11
        // do not.
        if (timerTimes % 6 == 0) hearbeat()
    }

}
