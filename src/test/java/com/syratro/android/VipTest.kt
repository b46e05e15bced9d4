/*
 * Exercises buying VIP and noble levels through the app's pay popups, with WeChat payment handled
 * by the WeChatApp helper, and checks the orders the server records and the VIP level that
 * results. Each test makes a man with newMan, opens the main screen with main, and goes to the VIP
 * center, the noble center or a VIP gate. A payment completes when markPaid marks the server order
 * paid and WeChatApp.answerPay then delivers a pay result. orders reads the orders from server
 * state under its lock.
 */
package com.syratro.android

import android.graphics.drawable.ColorDrawable
import android.view.View
import com.google.android.material.tabs.TabLayout
import com.syratro.android.host.Host
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.mine.VipCenterActivity
import com.syratro.android.ui.activity.wallet.recharge.NobleCenterActivity
import com.syratro.backend.Order
import com.syratro.backend.State
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipTest {
    private val host = Host()
    private val server = Host.server

    @After
    fun tearDown() = host.close()

    @Test
    fun nonVipBuysVipWithWeChat() {
        val me = newMan()
        WeChatApp.install(host)
        // the Mine tab's VIP entry: a member who is not VIP gets the VIP center
        mineEntry(host, main(), "VIP")
        val vip = host.reach(VipCenterActivity::class.java)
        assertTrue(host.runUntil { host.visibleTexts(vip).containsAll(listOf("30天", "90天", "VIP badge", "See visitors")) })

        // no plan chosen yet
        host.tap("Become VIP", vip)
        // Tapping Become VIP with no plan chosen only shows this toast.
        assertTrue(host.runUntil { host.toasted("Please select a recharge plan") })

        payWithWeChat(vip, "30天", me)
        // the chosen plan is drawn unlike the others
        fun shade(plan: String) = ((host.viewWithText(vip, plan)!!.parent.parent as View).background?.current as? ColorDrawable)?.color
        assertNotEquals(shade("90天"), shade("30天"))
        val order = orders(me).single()
        // A plain purchase: a VIP order at level 1 for 30 days, with no inviter.
        assertEquals(listOf(true, 1, 30, null), listOf(order.vip, order.level, order.days, order.guide_user_id))

        // The order is already paid at the server when the app receives the pay result.
        server.markPaid(order.id)
        WeChatApp.answerPay(host, 0)
        // Result 0 is followed by the center finishing with a success toast and the local VIP info
        // moving to 1.
        assertTrue(host.runUntil { vip.isFinishing })
        assertTrue(host.toasted("Recharge successful"))
        assertTrue(host.runUntil { UserDao.userVipInfo()?.current?.value == 1 })
        assertEquals(1, server.user(me).vip_level)
        // The expiry must fall more than 29 days (29 × 86400 = 2,505,600 seconds) after now,
        // leaving slack below the 30 days bought.
        assertTrue(server.user(me).vip_expire > State.now() + 29 * 86400)
    }

    @Test
    fun vipInvitationPassesTheInviterOn() {
        val me = newMan()
        WeChatApp.install(host)
        // a chat's VIP invitation from user 1002 opens the VIP center with the inviter
        VipCenterActivity.actionVipCenter(main(), "1002")
        val vip = host.reach(VipCenterActivity::class.java)
        assertTrue(host.runUntil { "90天" in host.visibleTexts(vip) })
        payWithWeChat(vip, "90天", me)
        // The order carries both the inviter and the 90-day plan.
        assertEquals("1002" to 90, orders(me).single().guide_user_id to orders(me).single().days)

        // WeChat reports the payment cancelled: still not VIP
        WeChatApp.answerPay(host, -2)
        assertTrue(host.runUntil { host.toasted("支付取消") })
        // After result -2, the server level stays 0 and the center stays open.
        assertEquals(0, server.user(me).vip_level)
        assertTrue(!vip.isFinishing)
    }

    @Test
    fun vipMemberUpgradesToAHigherNobleLevel() {
        val me = newMan()
        // Makes the man level 1 for 30 days at the server before the app starts.
        server.setVip(me, 1, 30)
        WeChatApp.install(host)
        val main = main()
        // The app must have level 1 loaded, since a VIP member's Mine entry leads to the noble
        // center rather than the VIP center.
        assertTrue(host.runUntil { UserDao.userVipInfo()?.current?.value == 1 })
        mineEntry(host, main, "VIP")
        val noble = host.reach(NobleCenterActivity::class.java)
        assertTrue(host.runUntil { host.visibleTexts(noble).containsAll(listOf("VIP1", "VIP2")) })
        // the own level's page: its privileges and the expiry
        assertTrue(host.runUntil { "专属特权(2/3)" in host.visibleTexts(noble) && host.visibleTexts(noble).any { it.startsWith("VIP到期时间:") } })
        val buy = noble.findViewById<View>(R.id.tv_charge_noble)
        val tabs = noble.findViewById<TabLayout>(R.id.tab_layout_noble)

        // the upgrade rules
        host.tap("Rules", noble)
        assertTrue(host.runUntil { noble.findViewById<View>(R.id.iv_close_popup)?.isShown == true })
        noble.findViewById<View>(R.id.iv_close_popup).performClick()

        // one's own level can't be bought; the next one can
        tabs.getTabAt(1)!!.select()
        assertTrue(host.runUntil { buy.visibility == View.VISIBLE })
        tabs.getTabAt(0)!!.select()
        assertTrue(host.runUntil { buy.visibility == View.GONE })
        tabs.getTabAt(1)!!.select()
        assertTrue(host.runUntil { buy.visibility == View.VISIBLE })
        buy.performClick()
        // The level-2 pay popup shows its price.
        assertTrue(host.runUntil { "¥98" in host.visibleTexts(noble) })
        host.tap("WeChat", noble)
        host.tap("Pay", noble)
        assertTrue(host.runUntil { orders(me).size == 1 })
        // One order, for level 2 and 30 days.
        assertEquals(2 to 30, orders(me).single().level to orders(me).single().days)
        server.markPaid(orders(me).single().id)
        WeChatApp.answerPay(host, 0)
        assertTrue(host.runUntil { UserDao.userVipInfo()?.current?.value == 2 })
        assertEquals(2, server.user(me).vip_level)
    }

    @Test
    fun vipGateOffersVipAndPopupPaysNothingWithoutTheApps() {
        val me = newMan()
        val main = main()
        // the Moments tab's publish button: only VIPs may post
        host.tap("Moments", main)
        assertTrue(host.runUntil { main.findViewById<View>(R.id.iv_publish_dynamic)?.isShown == true })
        main.findViewById<View>(R.id.iv_publish_dynamic).performClick()
        // Tapping publish as a non-VIP opens a pay popup priced at ¥30.
        assertTrue(host.runUntil { "¥30" in host.visibleTexts(main) })
        assertTrue(host.visibleTexts(main).any { it.contains("只有VIP才能发布动态") })
        host.tap("Alipay", main)
        host.tap("Pay", main)
        // With no Alipay app set up, paying only shows this toast and makes no order.
        assertTrue(host.runUntil { host.toasted("未安装支付宝") })
        assertTrue(orders(me).isEmpty())
        // No positive VIP level may have been set locally.
        assertNull(UserDao.userVipInfo()?.current?.takeIf { it.value > 0 })
    }

    // ---- helpers ----

    /** The [plan] chosen, "Become VIP", WeChat and "Pay": the order made at the server. */
    private fun payWithWeChat(vip: VipCenterActivity, plan: String, me: Int) {
        host.tap(plan, vip)
        host.tap("Become VIP", vip)
        // Once a plan is chosen, Become VIP opens the pay popup.
        assertTrue(host.runUntil { "Pay" in host.visibleTexts(vip) })
        host.tap("WeChat", vip)
        host.tap("Pay", vip)
        // Waits until the server holds exactly one order for the user.
        assertTrue(host.runUntil { orders(me).size == 1 })
    }

    /**
     * Makes a man through newUser, logs him in and returns his id.
     */
    private fun newMan(): Int = newUser("Vip").also { host.loggedIn(it.mobile) }.id

    private fun main(): MainActivity {
        host.launch()
        return host.reach(MainActivity::class.java)
    }

    /**
     * Filters the server's orders by user id while holding the state lock.
     */
    private fun orders(user: Int): List<Order> = synchronized(server.state()) { server.state().orders.filter { it.user_id == user } }

}
