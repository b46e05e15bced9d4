/*
 * Keeps the signed-in user's session, server-driven flags and local preferences in one singleton.
 * Simple values are mirrored into the default MMKV store, and the full profile is kept as LitePal
 * rows. Each delegated property is seeded from MMKV when the object is first touched, and it is
 * written back only when an assignment changes its value. login stores the id, tokens and RTM
 * credentials and saves the profile row, and updateUser and the small update methods later rewrite
 * that row. logout closes the IM and RTM sessions, then either clears local data at once or calls
 * the server first; in the girl-style app it disables auto-accept before that call.
 */
package com.syratro.android.model.user

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.syratro.android.R
import com.syratro.android.agora.rtm.RtmManager
import com.syratro.android.entity.location.CityInfo
import com.syratro.android.entity.user.BeautyBean
import com.syratro.android.entity.user.BeautyDao
import com.syratro.android.entity.user.LoginUserInfo
import com.syratro.android.entity.user.UserInfo
import com.syratro.android.entity.user.UserVipInfo
import com.syratro.android.model.api.Api
import com.syratro.android.ui.activity.login.OneKeyLoginActivity
import com.syratro.android.utils.LitePalUtils
import com.syratro.android.base.BaseResponse
import com.syratro.android.utils.ExceptionHandle
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.requestApi
import com.tencent.imsdk.TIMManager
import com.tencent.mmkv.MMKV
import com.tencent.qcloud.tim.uikit.TUIKitImpl
import kotlin.properties.Delegates
import org.litepal.LitePal

object UserDao {

    private const val rtmUidExtra = "rtmUidExtra"
    /**
     * Every property below follows this pattern. The initial value is read from MMKV once, when
     * the object is initialised, so a later write to the same key from outside this object is not
     * seen here. Assigning an equal value skips the MMKV write.
     */
    var rtmUid: String by Delegates.observable(MMKV.defaultMMKV().decodeString(rtmUidExtra, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(rtmUidExtra, newValue)
    }

    private const val rtmTokenExtra = "rtmTokenExtra"
    var rtmToken: String by Delegates.observable(MMKV.defaultMMKV().decodeString(rtmTokenExtra, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(rtmTokenExtra, newValue)
    }

    private const val firstEnterExtra = "firstEnterExtra"
    var firstEnter: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(firstEnterExtra, true)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(firstEnterExtra, newValue)
    }

    private const val verifyStateExtra = "verifyStateExtra"
    /**
     * Set from the profile's verify value in updateUser.
     */
    var verifyStatus: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(verifyStateExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(verifyStateExtra, newValue)
    } //是否已通过认证

    private const val isAnchorExtra = "isAnchorExtra"
    /**
     * Cleared in exitLogin and set again from the server user type in updateUser, so it survives
     * an app restart until the next logout.
     */
    var isAnchor: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(isAnchorExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(isAnchorExtra, newValue)
    } //是否是主播

    private const val vipEnableThresholdExtra = "vipEnableThresholdExtra"
    /**
     * Reset to false in exitLogin along with isAnchor.
     */
    var vipEnableThreshold: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(vipEnableThresholdExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(vipEnableThresholdExtra, newValue)
    }

    private const val enjoyTodayFateExtra = "enjoyTodayFateExtra"
    var enjoyTodayFate: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enjoyTodayFateExtra, true)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enjoyTodayFateExtra, newValue)
    } //是否是享受今日份缘分

    private const val appStyleExtra = "appStyleExtra"
    var appGirlStyle: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(appStyleExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(appStyleExtra, newValue)
    } //app样式

    private const val userImIdExtra = "userImIdExtra"
    /**
     * Set to null on every logout path, together with userToken.
     */
    var userImId: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(userImIdExtra, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(userImIdExtra, newValue)
    } //IM Id

    private const val sayHelloTip = "sayHelloTip"
    var sayHelloTipDate: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(sayHelloTip, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(sayHelloTip, newValue)
    } //新的招呼提示

    private const val lastShowNotificationSettingRemindExtra = "lastShowNotificationSettingRemind"
    var lastShowNotificationSettingRemind: Long by Delegates.observable(MMKV.defaultMMKV().decodeLong(lastShowNotificationSettingRemindExtra, 0L)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(lastShowNotificationSettingRemindExtra, newValue)
    } //最后一次消息提示

    private const val enableMessageRingExtra = "enableMessageRingExtra"
    var enableMessageRing: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enableMessageRingExtra, true)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enableMessageRingExtra, newValue)
    }     //消息提示音开关

    private const val liveChatAutoRefreshSecondsExtra = "liveChatAutoRefreshSecondsExtra"
    var liveChatAutoRefreshSeconds: Int by Delegates.observable(MMKV.defaultMMKV().decodeInt(liveChatAutoRefreshSecondsExtra, 0)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(liveChatAutoRefreshSecondsExtra, newValue)
    }

    private const val liveChatHelpShowedExtra = "liveChatHelpShowedExtra"
    var liveChatHelpShowed: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(liveChatHelpShowedExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(liveChatHelpShowedExtra, newValue)
    }

    private const val liveChatJoinTimeoutSecondsExtra = "liveChatJoinTimeoutSecondsExtra"
    /**
     * Defaults to 10 when the key has never been written.
     */
    var liveChatJoinTimeoutSeconds: Int by Delegates.observable(MMKV.defaultMMKV().decodeInt(liveChatJoinTimeoutSecondsExtra, 10)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(liveChatJoinTimeoutSecondsExtra, newValue)
    }

    private const val liveChatAutoJoinSecondsExtra = "liveChatAutoJoinSecondsExtra"
    /**
     * Defaults to 60 * 60, that is 3600, when the key has never been written.
     */
    var liveChatAutoJoinSeconds: Int by Delegates.observable(MMKV.defaultMMKV().decodeInt(liveChatAutoJoinSecondsExtra, 60 * 60)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(liveChatAutoJoinSecondsExtra, newValue)
    }

    private const val enabledGuidePrivateMessageExtra = "enabledGuidePrivateMessageExtra"
    var enabledGuidePrivateMessage: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enabledGuidePrivateMessageExtra, true)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enabledGuidePrivateMessageExtra, newValue)
    } //是否开启引导私聊

    private const val enabledGuideCallExtra = "enabledGuideCallExtra"
    var enabledGuideCall: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enabledGuideCallExtra, true)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enabledGuideCallExtra, newValue)
    } //是否开启引导视频通话

    private const val giftInfoExtra = "giftInfoExtra"
    var giftInfoStr: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(giftInfoExtra, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(giftInfoExtra, newValue)
    } //礼物信息

    /**
     * Not persisted, so it is false again on every process start. exitLogin sets it so that a
     * second logout does nothing, and only login clears it.
     */
    private var isLogouted: Boolean = false

    private const val enableHeart = "isEnableHeart"
    var isEnableHeart: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enableHeart, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enableHeart, newValue)
    } //是否开启心动

    private const val normalDelay = "normalDelay"
    /**
     * Stored under the key normalDelay rather than a name matching the property, and defaults to
     * 30.
     */
    var heartTime: Int by Delegates.observable(MMKV.defaultMMKV().decodeInt(normalDelay, 30)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(normalDelay, newValue)
    } //心动时长

    private const val enableChatChargeExtra = "enabledChatChargeExtra"
    var enableChatCharge: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enableChatChargeExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enableChatChargeExtra, newValue)
    } //是否开启聊天计费

    private const val enableFemaleVerifyExtra = "enableFemaleVerifyExtra"
    var enableFemaleVerify: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enableFemaleVerifyExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enableFemaleVerifyExtra, newValue)
    } //是否开启女生认证

    private const val showFemaleOnlineStatusExtra = "showFemaleOnlineStatusExtra"
    var showFemaleOnlineStatus: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(showFemaleOnlineStatusExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(showFemaleOnlineStatusExtra, newValue)
    }

    private const val showMaleOnlineStatusExtra = "showMaleOnlineStatusExtra"
    var showMaleOnlineStatus: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(showMaleOnlineStatusExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(showMaleOnlineStatusExtra, newValue)
    }

    private const val serviceWechatExtra = "serviceWechatExtra"
    var serviceWechat: String by Delegates.observable(MMKV.defaultMMKV().decodeString(serviceWechatExtra, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(serviceWechatExtra, newValue)
    }

    private const val enableDisturbExtra = "enableDisturbExtra"
    var enableDisturb: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enableDisturbExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enableDisturbExtra, newValue)
    } //是否开启免打扰

    private const val enableSeeMeExtra = "enableSeeMeExtra"
    var enableSeeMe: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enableSeeMeExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enableSeeMeExtra, newValue)
    } //是否开启看了我

    private const val enableSeeHeExtra = "enableSeeHeExtra"
    var enableSeeHe: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enableSeeHeExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enableSeeHeExtra, newValue)
    }

    private const val enableVideoExtra = "enableVideoExtra"
    var enableVideo: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enableVideoExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enableVideoExtra, newValue)
    } //是否开启可视频

    private const val enableVoiceExtra = "enableVoiceExtra"
    var enableVoice: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enableVoiceExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enableVoiceExtra, newValue)
    } //是否开启可语音

    private const val beautyInfoExtra = "beautyInfoExtra"
    var beautyInfoStr: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(beautyInfoExtra, "")) { _, oldValue, newValue ->
        if (oldValue !== newValue) MMKV.defaultMMKV().encode(beautyInfoExtra, newValue)
    } //服务器的内容

    private const val beautySpeciallyExtra = "beautySpeciallyExtra"
    var beautySpeciallyStr: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(beautySpeciallyExtra, "")) { _, oldValue, newValue ->
        if (oldValue !== newValue) MMKV.defaultMMKV().encode(beautySpeciallyExtra, newValue)
    } //美颜参数

    private const val beautyDistortionExtra = "beautyDistortionExtra"
    var beautyDistortionStr: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(beautyDistortionExtra, "")) { _, oldValue, newValue ->
        if (oldValue !== newValue) MMKV.defaultMMKV().encode(beautyDistortionExtra, newValue)
    } //美型参数

    private const val serviceTimeDecExtra = "serviceTimeDecExtra"
    var timeDecStr: Int by Delegates.observable(MMKV.defaultMMKV().decodeInt(serviceTimeDecExtra, 0)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(serviceTimeDecExtra, newValue)
    } //服务器时间差

    private const val userIdExtra = "userIdExtra"
    /**
     * Used as the LitePal lookup key in loginUserInfo and as the base of the per-user MMKV keys
     * further down. Logout does not reset it.
     */
    var userId: Int by Delegates.observable(MMKV.defaultMMKV().decodeInt(userIdExtra, 0)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(userIdExtra, newValue)
    }

    private const val userTokenExtra = "userTokenExtra"
    /**
     * isLogin treats a null or empty token as logged out, and both logout paths set it to null.
     */
    var userToken: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(userTokenExtra, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(userTokenExtra, newValue)
    }

    private const val userImgVideoGuideExtra = "userImgVideoGuideExtra"
    var userImgVideoGuide: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(userImgVideoGuideExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(userImgVideoGuideExtra, newValue)
    }

    private const val userLocationExtra = "userLocationExtra"
    var userLocationStr: String by Delegates.observable(MMKV.defaultMMKV().decodeString(userLocationExtra, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(userLocationExtra, newValue)
    }

    private const val userVipLevelExtra = "userVipLevelExtra"
    /**
     * Decoded without a default, so it is null until first written. It holds the JSON that
     * userVipInfo parses.
     */
    var userVipLevel: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(userVipLevelExtra)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(userVipLevelExtra, newValue)
    }

    private const val chatPriceExtra = "chatPriceExtra"
    var chatPriceArray: String by Delegates.observable(MMKV.defaultMMKV().decodeString(chatPriceExtra, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(chatPriceExtra, newValue)
    }

    private const val baseUrlExtra = "baseUrlExtra"
    var baseUrl: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(baseUrlExtra, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(baseUrlExtra, newValue)
    }

    private const val prefixExtra = "prefixExtra"
    /**
     * Like userVipLevel, it is null until written. getUserImIdById and getUserIdByImId fall back
     * to fixed prefixes while it is null.
     */
    var prefix: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(prefixExtra)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(prefixExtra, newValue)
    } //IM Id前缀

    fun loginUserInfo(): LoginUserInfo? {
        // Queries LitePal on every call, so callers that use it several times, such as isLogin and
        // isGenderSame, run one query per use.
        return LitePalUtils.query(userId)
    }

    fun isCustomerService(): Boolean {
        // Compares the stored id against a fixed value.
        return userId == 10000
    }

    fun getDefaultAvatar(): Int {
        // Picks the avatar from the app style flag, not from the stored profile gender. Use
        // genderDefaultAvatar when a specific user's gender is known.
        return if (isGirl()) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
    }

    fun genderDefaultAvatar(gender: Int): Int {
        return if (isGirlByGender(gender)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
    }

    fun userVipInfo(): UserVipInfo? {
        if (TextUtils.isEmpty(userVipLevel)) return null
        // Parses the JSON in userVipLevel on every call. A blank value returns null before Gson is
        // reached.
        return GsonUtils.fromJson(userVipLevel, UserVipInfo::class.java)
    }

    fun isVip(): Boolean {
        // A missing or empty VIP string means not VIP. Otherwise any current level value other
        // than 0 counts as VIP.
        if (userVipLevel.isNullOrEmpty()) return false
        return userVipInfo()?.current?.value != 0
    }

    fun isUserSelf(id: Int): Boolean {
        return id == userId
    }

    fun getUserIdByImId(imId: String): Int {
        // Strips the configured prefix, then the fixed DY_ and KT_ forms, then every underscore,
        // and parses what is left as an Int. Example with prefix "KT": "KT_42" becomes "_42" after
        // the first replace and "42" once the underscores are removed, which gives 42. Any other
        // leftover non-digit text makes toInt throw NumberFormatException.
        return imId.replace(prefix ?: "DY_", "").replace(prefix ?: "KT_", "")
            .replace("DY_", "").replace("KT_", "")
            .replace("_", "").toInt()
    }

    fun getUserImIdById(userId: Int): String {
        // Builds the form that getUserIdByImId takes apart: prefix "KT" and id 42 give "KT_42". A
        // null prefix also uses "KT".
        return "${prefix ?: "KT"}_$userId"
    }

    fun login(userInfo: LoginUserInfo) {
        // Reset first so that a later logout is not swallowed by the repeat guard in exitLogin.
        isLogouted = false
        userId = userInfo.userId
        userToken = userInfo.authorized_key
        rtmToken = userInfo.push.token.token
        rtmUid = userInfo.push.token.cname
        // Clears the remembered hello-tip date so the new session starts with no stored value for
        // it.
        sayHelloTipDate = ""
        // The assignments above have already been written to MMKV through their delegates. This
        // call stores the full profile in LitePal so that loginUserInfo can find it by userId.
        userInfo.saveOrUpdate()
    }


    /**
     * 注销
     *@param context Context
     *@param exitService 是否需要调用退出登录服务接口
     **/
    fun logout(context: Context, exitService: Boolean) {
        // Passes straight to exitLogin. With exitService false, no server call is made and local
        // data is cleared immediately.
        exitLogin(context, exitService)
    }

    fun saveBeautyDao(beautyDao: BeautyDao) {
        // Inserts or updates through LitePal, and loadBeautyDao reads back the last stored row.
        beautyDao.saveOrUpdate()
    }

    fun loadBeautyDao(): BeautyDao? {
        // Returns the most recent BeautyDao row, or null when none has been saved.
        return LitePal.findLast(BeautyDao::class.java)
    }

    /**
     * 注销
     */
    private fun exitLogin(context: Context, exitService: Boolean) {
        //防止重复注销
        if (isLogouted) return
        // Set before any teardown, so a second call that arrives while the server requests below
        // are still running returns at once.
        isLogouted = true
        vipEnableThreshold = false
        isAnchor = false
        //im注销
        TUIKitImpl.removeIMEventListener(null)
        TIMManager.getInstance().removeMessageListener(null)
        // The IM logout runs before the branch below, so it happens on every path, including when
        // the server logout is requested afterwards.
        TIMManager.getInstance().logout(null)
        //rtm注销
        RtmManager.instance.logout { }

        //清空数据
        if (!exitService) {
            // Local-only path. The token and IM id are dropped, so isLogin returns false from then
            // on, and LitePalUtils.clear runs before the one-key login screen is opened.
            userToken = null
            userImId = null
            LitePalUtils.clear()
            //跳转一键登录页
            OneKeyLoginActivity.actionOneKeyLogin()
            // The login screen is started before all activities are finished. The same pair of
            // calls ends both callbacks in loginOutService.
            ActivityUtils.finishAllActivities()
            return
        }

        // Girl-style sessions go through cancelOrder, which turns off auto-accept and then calls
        // loginOutService. Other sessions call the logout endpoint directly. On both paths, local
        // data is cleared only in the request callbacks.
        if (appGirlStyle) {
            cancelOrder(context)
        } else {
            loginOutService(context)
        }
    }

    fun isLogin(): Boolean {
        // In the girl-style app with female verification on, the user also needs verify equal to
        // VERIFY_STATUS_APPROVED. Otherwise a non-empty token and a completed profile are enough.
        return if (appGirlStyle && enableFemaleVerify) {
            userToken.isNullOrEmpty().not() && loginUserInfo()?.isProfile_completed == true && loginUserInfo()?.verify == UserConfig.VERIFY_STATUS_APPROVED
        } else {
            userToken.isNullOrEmpty().not() && loginUserInfo()?.isProfile_completed == true
        }
    }

    fun updateUser(userInfo: UserInfo) {
        // Starts from the stored row when one exists, so fields not set below keep their earlier
        // values. Otherwise a fresh LoginUserInfo is filled.
        val user = loginUserInfo() ?: LoginUserInfo()
        user.apply {
            this.userId = userInfo.id
            this.name = userInfo.nick_name
            // Set to true whatever the server data contains.
            this.profile_completed = true
            this.headimg = userInfo.avatar
            this.mobile = userInfo.mobile
            // True only when the server sent a non-empty mobile number.
            this.mobile_bind_completed = userInfo.mobile.isNullOrEmpty().not()
            this.birthday = userInfo.birthday
            // Missing gender or verify data falls back to 0, and prices and balances below use the
            // same 0 fallback.
            this.gender = userInfo.gender?.value ?: 0
            this.verify = userInfo.verify?.status?.value ?: 0
            // Set in the same pass, so the persisted verifyStatus flag matches the verify value
            // written to the row.
            verifyStatus = this.verify == UserConfig.VERIFY_STATUS_APPROVED
            this.verify_text = userInfo.verify?.status?.text
            this.video_price = userInfo.settings?.video_price ?: 0
            this.audio_price = userInfo.settings?.audio_price ?: 0
            this.contact_price = userInfo.settings?.contact_price ?: 0
            // A pm_charge_enabled value of 1 maps to true. Any other value, or a missing settings
            // object, gives false.
            this.changePm = userInfo.settings?.pm_charge_enabled == 1
            this.balance = userInfo.balance?.balance ?: 0
            this.withdraw_balance = userInfo.balance?.withdraw_balance ?: 0
            this.vip_level = userInfo.balance?.vip_level?.value ?: 0
            this.vip_text = userInfo.balance?.vip_level?.text
            this.vipImg = userInfo.balance?.vip_level?.icon
            val province = userInfo.zone?.province
            val city = userInfo.zone?.city
            this.province = province?.name
            this.city = city?.name
            this.weixin = userInfo.weixin
            this.qq = userInfo.qq
            this.weight = userInfo.weight
            this.height = userInfo.height
            this.job = userInfo.job.text
            this.constellation = userInfo.constellation.text
            this.beauty_tags = userInfo.beauty_tags
            // BeautyBean rows are replaced as a whole only when the server sent tags. A null or
            // empty list leaves the earlier rows in place.
            if (!this.beauty_tags.isNullOrEmpty()) {
                LitePal.deleteAll(BeautyBean::class.java)
                LitePal.saveAll(this.beauty_tags)
            }
            this.glamour = userInfo.level.glamour.score
            this.rich = userInfo.level.rich.score
            isAnchor = userInfo.type.isAnchor
        }
        // Writes the row to LitePal. The MMKV-backed flags set above were already stored when they
        // were assigned.
        user.save()
    }

    fun updateNickName(name: String?) {
        // This method and the update methods below do nothing when no profile row exists, because
        // each step uses a safe call on the null result.
        val info = loginUserInfo()
        info?.name = name
        info?.saveOrUpdate()
    }

    fun updateBirthday(birthday: String) {
        val info = loginUserInfo()
        info?.birthday = birthday
        info?.saveOrUpdate()
    }

    fun updateLocation(cityInfo: CityInfo) {
        val info = loginUserInfo()
        info?.province = cityInfo.province
        // The province comes from cityInfo.province and the city from cityInfo.name.
        info?.city = cityInfo.name
        info?.saveOrUpdate()
    }

    fun updateGender(gender: Int) {
        val info = loginUserInfo()
        info?.gender = gender
        info?.saveOrUpdate()
    }

    fun isGirl(): Boolean {
        // Reports the app style flag, not the user's stored gender.
        return appGirlStyle
    }

    fun isGirlByGender(gender: Int? = 0): Boolean {
        // A null gender is not female, and the default argument is 0.
        return gender == UserConfig.GENDER_FEMALE
    }

    fun isProfileCompleted(): Boolean {
        // Uses the bare user id as the MMKV key, for example "42" for user 42, so each account on
        // the device keeps its own flag. setProfileCompleted writes the same key.
        return MMKV.defaultMMKV().decodeBool(userId.toString(), false)
    }

    fun setProfileCompleted(value: Boolean) {
        MMKV.defaultMMKV().encode(userId.toString(), value)
    }

    fun saveSearchData(value: String?) {
        // Keyed per user: user 42 writes under 42_searchHistory, and getSearchData reads the same
        // key.
        MMKV.defaultMMKV().encode(userId.toString() + "_searchHistory", value)
    }

    fun getSearchData(): String? {
        // Returns null when nothing has been saved for the current user.
        return MMKV.defaultMMKV().decodeString(userId.toString() + "_searchHistory", null)
    }

    fun setMessageId(key: String?) {
        // Only the presence of the key matters, and isContainKey checks for it. The empty value is
        // just a marker. A null key produces the literal key MessageId_null.
        MMKV.defaultMMKV().encode("MessageId_" + key, "")
    }

    fun isContainKey(key: String?): Boolean {
        return MMKV.defaultMMKV().containsKey("MessageId_" + key)
    }

    fun nickNameRed(vipValue: Int? = 0): Boolean {
        // Null counts as 0. Values up to 4 return false, and 5 or above return true.
        if ((vipValue ?: 0) <= 4)
            return false
        return true
    }

    fun isGenderSame(gender: Int? = 0): Boolean {
        // True only when the logged-in user's gender equals the given one and neither value is 2.
        // loginUserInfo is queried twice here.
        return loginUserInfo()?.gender == gender && gender != 2 && loginUserInfo()?.gender != 2
    }

    fun loginOutService(context: Context) {
        // Success and error run identical cleanup, so the local session ends whether or not the
        // server accepted the logout.
        Api.getBaseModel().subscribe(
            context,
            Api.getApiService().logout(),
            object : ObserverResponseListener<Any> {
                //退出登录后清空数据并跳转登录页
                override fun onNext(t: Any) {
                    userToken = null
                    userImId = null
                    LitePalUtils.clear()
                    OneKeyLoginActivity.actionOneKeyLogin()
                    ActivityUtils.finishAllActivities()
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    userToken = null
                    userImId = null
                    LitePalUtils.clear()
                    OneKeyLoginActivity.actionOneKeyLogin()
                    ActivityUtils.finishAllActivities()
                }
            },
            true,
            false
        )
    }

    private fun cancelOrder(context: Context) {
        val map: java.util.HashMap<String, Any> =
            HashMap()
        // Sends enabled = false to the auto-accept endpoint.
        map["enabled"] = false
        Api.getBaseModel().subscribe(
            context,
            Api.getApiService().enableAutoAccept(map),
            object : ObserverResponseListener<Any> {
                //关闭自动接单后再退出登录
                override fun onNext(t: Any) {
                    // onError makes the same call, so logout goes ahead whether or not disabling
                    // auto-accept succeeded.
                    loginOutService(context)
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    loginOutService(context)
                }
            }
        )
    }

    fun loadUserSettings(callback: (UserInfo.SettingsBean) -> Unit) {
        requestApi(
            Api.getApiService().getUserSettings(),
            object : ObserverResponseListener<BaseResponse<UserInfo.SettingsBean>> {
                override fun onNext(t: BaseResponse<UserInfo.SettingsBean>) {
                    // Only a successful response reaches the callback, which receives t.data.
                    // Errors are ignored, so the callback is never called when the request fails.
                    callback(t.data)
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }
            }
        )
    }

}
