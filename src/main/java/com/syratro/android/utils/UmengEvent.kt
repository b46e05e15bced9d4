/*
 * Reports user actions to Umeng analytics through MobclickAgent.onEvent, passing the application
 * instance as the context each time. Private constants hold the event IDs, and each named method
 * sends one fixed ID, a few of them with a single "way" attribute. event() sends any ID the caller
 * supplies. Nothing is stored between calls, so the methods can be called in any order.
 */
package com.syratro.android.utils

import com.syratro.android.BaseApplication
import com.umeng.analytics.MobclickAgent
import java.util.HashMap

object UmengEvent {

    /**
     * The string value, not the constant name, is what gets reported, so each value must stay
     * exactly as written, including case and whether it ends in _Click.
     */
    private const val One_KEY_Permission_Click = "One_Key_Permission"
    private const val Login_Way_Click = "Login_Way"
    private const val Heart_Choice_Anchor_Click = "Heart_Choice_Anchor"
    private const val Heart_Close_Click = "Heart_Close"
    private const val Open_Appointment_Click = "Open_Appointment_Click"
    private const val Search_Screen_Click = "Search_Screen_Click"
    private const val Speed_Chat_Click = "Speed_Chat_Click"
    private const val Call_Video_Click = "Call_Video_Click"
    private const val Publish_Dynamic_Click = "Publish_Dynamic_Click"
    /**
     * This value drops the _Click suffix that the constant name carries, as do the permission,
     * login and heart IDs above and the say-hello ID below.
     */
    private const val Launch_Speed_Matching_Click = "Launch_Speed_Matching"
    private const val One_Key_Say_Hello_Click = "One_Key_Say_Hello"
    private const val Special_Gift_Click = "Special_Gift_Click"
    private const val Send_Gift_Click = "Send_Gift_Click"
    private const val Recharge_Click = "Recharge_Click"
    private const val Vip_Center_Click = "Vip_Center_Click"
    /**
     * This ID is reported exactly as written, capital L included.
     */
    private const val Pay_Now_CLick = "Pay_Now_CLick"
    private const val Remark_Click = "Remark_Click"
    private const val Camera_Photo_Click = "Camera_Photo_Click"
    private const val Share_Way_Click = "Share_Way_Click"
    private const val Message_Banner_Click = "Message_Banner_Click"
    private const val Do_Not_See_Me_Click = "Do_Not_See_Me_Click"
    private const val Look_Contact_Click = "Look_Contact_Click"
    private const val Accelerated_Upgrading_Click = "Accelerated_Upgrading_Click"
    private const val Rank_Click = "Rank_Click"
    private const val Login_Out_Click = "Login_Out_Click"
    private const val Upload_Video_Click = "Upload_Video_Click"
    private const val Upload_Photo_Click = "Upload_Photo_Click"
    private const val Who_See_Me_Click = "Who_See_Me_Click"
    private const val Recharge_Center_Click = "Recharge_Center_Click"
    private const val Become_Vip_Click= "Become_Vip_Click"
    private const val Send_Message_Click= "Send_Message_Click"
    private const val Send_Voice_Click= "Send_Voice_Click"

    /**
     * Sends eventName unchanged, for IDs that have no dedicated method here; nothing ties it to
     * the constants above.
     */
    fun event(eventName: String) {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            eventName)
    }

    fun eventPermission() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            One_KEY_Permission_Click)
    }

    /**
     * A fresh map on each call carries one attribute, "way", set to the caller's string, so
     * reports under one event ID can be split by that value.
     */
    fun eventLoginWay(way: String) {
        val map: MutableMap<String, String> = HashMap()
        map["way"] = way
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Login_Way_Click,
            map)
    }

    fun eventHeartChoice() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Heart_Choice_Anchor_Click)
    }

    fun eventCloseHeart() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Heart_Close_Click)
    }

    fun eventOpenAppointment() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Open_Appointment_Click)
    }

    fun eventSpeedChat() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Speed_Chat_Click)
    }

    fun eventSearchScreen() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Search_Screen_Click)
    }

    fun eventCallVideo() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Call_Video_Click)
    }

    fun eventPublishDynamic() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Publish_Dynamic_Click)
    }

    fun eventLaunchSpeedMatching() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Launch_Speed_Matching_Click)
    }

    fun eventOneKeySayHello() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            One_Key_Say_Hello_Click)
    }

    fun eventSpecialGift() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Special_Gift_Click)
    }

    fun eventSendGift() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Send_Gift_Click)
    }

    /**
     * Recharge_Click is a separate ID from the Recharge_Center_Click sent by eventRechargeCenter,
     * so the two are counted apart.
     */
    fun eventRecharge() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Recharge_Click)
    }

    fun eventVipCenter() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Vip_Center_Click)
    }

    /**
     * Uses the same single "way" attribute as eventLoginWay, under the Pay_Now_CLick ID.
     */
    fun eventPayNow(way: String) {
        val map: MutableMap<String, String> = HashMap()
        map["way"] = way
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Pay_Now_CLick,
            map)
    }

    fun eventRemark() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Remark_Click)
    }

    /**
     * Attaches way as the login and payment events do, under Camera_Photo_Click.
     */
    fun eventCameraPhoto(way: String) {
        val map: MutableMap<String, String> = HashMap()
        map["way"] = way
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Camera_Photo_Click,
            map)
    }

    /**
     * This is the last of the four methods that attach a way attribute; every other method sends
     * the bare ID.
     */
    fun eventShareWay(way: String) {
        val map: MutableMap<String, String> = HashMap()
        map["way"] = way
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Share_Way_Click,
            map)
    }

    fun eventMessageBanner() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Message_Banner_Click)
    }

    /**
     * The method name and the constant differ: this reports Do_Not_See_Me_Click.
     */
    fun eventNotSeeMe() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Do_Not_See_Me_Click)
    }

    /**
     * Reports Look_Contact_Click, though the method is named after a contact way.
     */
    fun eventContactWay() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Look_Contact_Click)
    }

    fun eventAcceleratedUpgrading() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Accelerated_Upgrading_Click)
    }

    fun eventRank() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Rank_Click)
    }

    fun eventLoginOut() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Login_Out_Click)
    }

    /**
     * Video and photo uploads report separate IDs: Upload_Video_Click here and Upload_Photo_Click
     * below.
     */
    fun eventUploadVideo() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Upload_Video_Click)
    }

    fun eventUploadPhoto() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Upload_Photo_Click)
    }

    /**
     * Sends Who_See_Me_Click, which is distinct from the Do_Not_See_Me_Click ID of eventNotSeeMe.
     */
    fun eventWhoSeeMe() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Who_See_Me_Click)
    }

    fun eventRechargeCenter() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Recharge_Center_Click)
    }

    fun eventBecomeVip() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Become_Vip_Click)
    }

    fun eventSendMessage() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Send_Message_Click)
    }

    /**
     * Sends Send_Voice_Click, kept apart from Send_Message_Click above, so the two sends are
     * counted under different IDs.
     */
    fun eventSendVoice() {
        MobclickAgent.onEvent(
            BaseApplication.getInstance(),
            Send_Voice_Click)
    }

}
