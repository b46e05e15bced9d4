/*
 * Drives the wallet and recharge screens under Robolectric against the shared backend from
 * Host.server. Each test logs a user in, walks the screens through taps and clicks, and checks the
 * visible texts and toasts along with the orders and balances on the server. Server state is read
 * and edited while holding the lock on server.state(), the same object the orders helper
 * synchronizes on. WeChatApp plays the WeChat side: tests that pay with WeChat register its
 * package before opening the recharge screen, then send the pay result to the app's
 * WXPayEntryActivity. tearDown closes the Host after each test, which closes its activities and
 * waits until the server is quiet.
 */
package com.syratro.android

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import com.syratro.android.host.Host
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.login.BaseWebActivity
import com.syratro.android.ui.activity.mine.MineWalletActivity
import com.syratro.android.entity.EventGuideCall
import com.syratro.android.entity.event.EventRechargeEnd
import com.syratro.android.ui.activity.mine.VipCenterActivity
import com.syratro.android.ui.activity.wallet.recharge.RechargeActivity
import com.syratro.android.ui.activity.wallet.recharge.RechargeRecordActivity
import com.syratro.android.ui.activity.wallet.withdraw.WithDrawDetailActivity
import com.syratro.android.ui.activity.wallet.withdraw.WithdrawRecordActivity
import com.syratro.android.ui.popup.FreeEndPopup
import com.syratro.backend.Order
import com.syratro.backend.State
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.channel.a.a as MMessageChecksum
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private val host = Host()
    private val server = Host.server

    @After
    fun tearDown() = host.close()

    @Test
    fun walletShowsBalancesAndOpensRechargeAndDiamondPage() {
        val me = newMan()
        // The edit is made while holding the lock on server.state(), which orders() also takes, so
        // it does not interleave with other access under that lock.
        synchronized(server.state()) { server.user(me).withdraw_balance = 35 }
        server.setCoins(me, 250)
        val wallet = openWallet()
        // runUntil is needed because the balances arrive through background requests. The 250
        // coins and 35 diamonds set just above must both show.
        assertTrue(host.runUntil { host.visibleTexts(wallet).containsAll(listOf("My wallet", "Gold coins", "250", "Diamonds", "35")) })

        wallet.findViewById<View>(R.id.container1).performClick()
        host.reach(RechargeActivity::class.java)
        // Finishing the recharge screen brings the wallet back on top, so the second entry can be
        // clicked on it.
        host.top!!.finish()
        wallet.findViewById<View>(R.id.container2).performClick()
        host.reach(BaseWebActivity::class.java)
    }

    @Test
    fun rechargeScreenOffersPlansAndPayWaysWithoutTheAppsInstalled() {
        val me = newMan()
        server.setCoins(me, 40)
        val recharge = openRecharge()
        val texts = host.visibleTexts(recharge)
        // Passing the text list as the message shows the whole screen's texts if the check fails.
        assertTrue(texts.toString(), texts.containsAll(listOf("60", "300", "980", "Alipay", "WeChat", "Meizu", "￥6", "40")))

        // Alipay (chosen first) and WeChat are not on this phone: no order is made
        payWith(recharge, "Alipay")
        assertTrue(host.runUntil { host.toasted("未安装支付宝") })
        payWith(recharge, "WeChat")
        assertTrue(host.runUntil { host.toasted("WeChat is not installed") })
        assertTrue(orders(me).isEmpty())

        // Meizu's service makes an order and leaves it unpaid
        payWith(recharge, "Meizu")
        assertTrue(host.runUntil { host.toasted("Not paid: the Flyme payment service is not available") })
        val order = orders(me).single()
        // The Meizu order holds 1100 coins, the same amount the guide-call test gets from the 980
        // plan. An unpaid order adds nothing, which is why the balance below stays at 40.
        assertEquals(1100 to false, order.coins to order.paid)
        assertEquals(40, server.user(me).balance)
        // A failed payment leaves the recharge screen open so the user can pick another pay way.
        assertTrue(!recharge.isFinishing)
    }


    @Test
    fun rechargeWithWeChatArrivesAfterThePayment() {
        val me = newMan()
        server.setCoins(me, 0)
        WeChatApp.install(host)
        val recharge = openRecharge()
        host.tap("300", recharge)
        payWith(recharge, "WeChat")
        // The order is created by a background request, so the test waits for it before checking
        // the selection shading.
        assertTrue(host.runUntil { orders(me).size == 1 })
        // the chosen plan and pay way are drawn unlike the others
        fun shade(text: String, row: (View) -> View) = (row(host.viewWithText(recharge, text)!!).background?.current as? ColorDrawable)?.color
        // A plan's label sits two levels below the view that carries the plan's background.
        val plan = { v: View -> v.parent.parent as View }
        // A pay way's shading is read from the tv_type view beside its label in the same parent.
        val way = { v: View -> (v.parent as View).findViewById<View>(R.id.tv_type) }
        assertNotEquals(shade("60", plan), shade("300", plan))
        assertNotEquals(shade("Alipay", way), shade("WeChat", way))
        val order = orders(me).single()
        // Choosing the 300 plan yields an order of 330 coins. It stays unpaid until the server
        // marks it.
        assertEquals(Triple("wechat", 330, false), Triple(order.payway, order.coins, order.paid))

        // WeChat takes the money and hands the result back; the app's check finds the order paid
        server.markPaid(order.id)
        WeChatApp.answerPay(host, 0)
        // On a confirmed payment the recharge screen finishes by itself. The 330 coins then reach
        // a balance that started at 0.
        assertTrue(host.runUntil { recharge.isFinishing })
        assertEquals(330, server.user(me).balance)
    }

    @Test
    fun cancelledOrUnconfirmedWeChatPaymentsFail() {
        val me = newMan()
        WeChatApp.install(host)
        val recharge = openRecharge()
        // the first-recharge offer, paid with WeChat
        host.tap("WeChat", recharge)
        recharge.findViewById<View>(R.id.tv_first_recharge).performClick()
        assertTrue(host.runUntil { orders(me).size == 1 })
        assertTrue(orders(me).single().first)
        // errCode -2 is the cancelled answer. The order stays and is reused by the success answer
        // below.
        WeChatApp.answerPay(host, -2)
        assertTrue(host.runUntil { host.toasted("支付取消") })

        // WeChat reports success but the server never learns of a payment: ten checks, then failure
        WeChatApp.answerPay(host, 0)
        // The 30-second limit is longer than runUntil's default 20, leaving room for the ten
        // checks to run before the failure toast.
        assertTrue(host.runUntil(30.0) { host.toasted("Recharge failed, please try again") })
        assertEquals(10, orders(me).single().checks)
        assertEquals(0, server.user(me).balance)
        assertTrue(!recharge.isFinishing)
    }

    @Test
    fun rechargeHistoryListsThePaidOrders() {
        val me = newMan()
        synchronized(server.state()) {
            // Three orders are added straight to the server's list: a paid 330-coin recharge, an
            // unpaid 60-coin recharge and a paid VIP level 1 for 30 days.
            server.state().orders += listOf(order(me, coins = 330, paid = true), order(me, coins = 60, paid = false),
                order(me, level = 1, days = 30, paid = true))
        }
        val recharge = openRecharge()
        host.tap("Records", recharge)
        val records = host.reach(RechargeRecordActivity::class.java)
        assertTrue(host.runUntil { host.visibleTexts(records).containsAll(listOf("Recharge", "+330", "VIP", "VIP1 30 days")) })
        // The unpaid 60-coin order must not appear among the records.
        assertTrue("+60" !in host.visibleTexts(records))
    }

    @Test
    fun diamondIncomeAndWithdrawalRecords() {
        // A fixed account is used because the assertions below expect its income and withdrawal
        // records to be on the server.
        host.loggedIn("13800000002")
        // no screen links here
        WithdrawRecordActivity.actionWithDrawRecord(main())
        val records = host.reach(WithdrawRecordActivity::class.java)
        assertTrue(host.runUntil { host.visibleTexts(records).containsAll(listOf("Video call income", "+120", "Gift income", "+40")) })
        // This tab switches the same screen to the withdrawal list.
        host.tap("提现记录", records)
        assertTrue(host.runUntil { host.visibleTexts(records).containsAll(listOf("¥50.00", "Paid", "¥30.00", "Failed: wrong account")) })
        // only a failed withdrawal has details
        host.tap("Paid", records)
        // Tapping a paid withdrawal opens nothing, so the records screen stays on top.
        assertTrue(host.top === records)
        host.tap("Failed: wrong account", records)
        val detail = host.reach(WithDrawDetailActivity::class.java)
        assertTrue(host.visibleTexts(detail).containsAll(listOf("¥30.00", "Failed: wrong account")))
    }

    @Test
    fun guideCallOffersTheQuickCoinPopup() {
        val me = newMan()
        val main = main()
        // what the guide call screen posts when a man without VIP gate needs coins
        EventBus.getDefault().post(EventGuideCall(false))
        assertTrue(host.runUntil { host.visibleTexts(main).containsAll(listOf("60", "300", "980", "Meizu", "Pay")) })
        // Stays null until an EventRechargeEnd arrives, then holds its success flag.
        var ended: Boolean? = null
        // EventBus finds the handler through its @Subscribe annotation on this anonymous object.
        val listener = object { @Subscribe fun on(e: EventRechargeEnd) { ended = e.success } }
        EventBus.getDefault().register(listener)
        try {
            // the last pay way and plan come chosen: Meizu, 980 coins; its service leaves the order unpaid
            host.tap("Pay", main)
            assertTrue(host.runUntil { ended == false })
        } finally {
            // Unregistering in finally keeps the listener off the default bus, which outlives the
            // test, even when the wait fails.
            EventBus.getDefault().unregister(listener)
        }
        assertTrue(host.toasted("充值失败"))
        // Paying with the 980 plan through Meizu leaves one unpaid order of 1100 coins.
        assertEquals(1100 to false, orders(me).single().coins to orders(me).single().paid)
        // The popup closes after the failed payment, so its Pay button disappears.
        assertTrue(host.runUntil { "Pay" !in host.visibleTexts(main) })
    }

    @Test
    fun outOfFundsPopupLeadsToRechargeAndVip() {
        newMan()
        val main = main()
        // as a call shows it when the balance runs out, and a chat when the free messages are used
        FreeEndPopup.showForNoFunds(main) {}
        host.tap("Recharge", main)
        host.reach(RechargeActivity::class.java).finish()
        FreeEndPopup.showForFreeMessage(main) {}
        host.tap("VIP", main)
        host.reach(VipCenterActivity::class.java).finish()
        FreeEndPopup.showForFreeCall(main) {}
        host.tap("Tasks", main)
        host.reach(BaseWebActivity::class.java)
    }

    // ---- helpers ----

    private fun newMan(): Int = newUser("Buyer").also { host.loggedIn(it.mobile) }.id

    private fun main(): MainActivity {
        // Starting from the launcher runs the splash screen first. reach waits until MainActivity
        // is on top.
        host.launch()
        return host.reach(MainActivity::class.java)
    }

    /** The Mine tab's wallet entry. */
    private fun openWallet(): MineWalletActivity {
        // Goes through the Mine tab as a user would, waiting for the Wallet entry to show.
        mineEntry(host, main(), "Wallet")
        return host.reach(MineWalletActivity::class.java)
    }

    private fun openRecharge(): RechargeActivity {
        openWallet().findViewById<View>(R.id.container1).performClick()
        val recharge = host.reach(RechargeActivity::class.java)
        // The pay ways load after the screen opens. Waiting for "Meizu" makes sure the list is
        // there before a test taps into it.
        assertTrue(host.runUntil { "Meizu" in host.visibleTexts(recharge) })
        return recharge
    }

    private fun payWith(recharge: RechargeActivity, way: String) {
        host.tap(way, recharge)
        // Picking a pay way alone does not pay. The recharge button starts the order.
        recharge.findViewById<View>(R.id.tv_immediately_recharge).performClick()
    }

    private fun order(user: Int, coins: Int = 0, level: Int = 0, days: Int = 0, paid: Boolean) = Order().apply {
        // vip follows level: any level above 0 makes a VIP order, as in the history test's third
        // order.
        id = "T-test-$user-${server.state().orders.size}"; user_id = user; payway = "wechat"; vip = level > 0
        this.coins = coins; this.level = level; this.days = days; this.paid = paid; time_created = State.now()
    }

    /**
     * Takes the server lock and returns a new filtered list, so callers can read it after the lock
     * is released.
     */
    private fun orders(user: Int): List<Order> = synchronized(server.state()) { server.state().orders.filter { it.user_id == user } }

}

/** The WeChat app on the phone: its package signed with WeChat's published certificate, and its pay answer. */
internal object WeChatApp {
    private const val PACKAGE = "com.tencent.mm"
    private const val CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499"

    /**
     * Registers a package named com.tencent.mm signed with CERT, so package queries on this phone
     * find WeChat installed.
     */
    fun install(host: Host) {
        shadowOf(host.app.packageManager).installPackage(PackageInfo().apply {
            packageName = PACKAGE
            signatures = arrayOf(Signature(CERT))
            applicationInfo = ApplicationInfo().apply { packageName = PACKAGE }
        })
    }

    /** WeChat hands the pay result [errCode] (0 paid, -2 cancelled) back to the app, as it does after paying. */
    fun answerPay(host: Host, errCode: Int) {
        // PayResp.toBundle writes the errCode into the extras handed to the app.
        val extras = Bundle().also { PayResp().apply { this.errCode = errCode }.toBundle(it) }
        val content = "weixin://pay"
        // The intent targets WXPayEntryActivity inside the app's own package and goes through
        // host.start, which runs its full setup.
        host.start(Intent().setClassName(host.app, "${host.app.packageName}.wxapi.WXPayEntryActivity").putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
            .putExtra("_mmessage_appPackage", PACKAGE).putExtra("_mmessage_checksum", MMessageChecksum.a(content, 1, PACKAGE)))
    }
}

/** Taps [entry] on [main]'s Mine tab. */
internal fun mineEntry(host: Host, main: MainActivity, entry: String) {
    host.tap("Mine", main)
    // check throws if the entry does not appear within runUntil's default 20 seconds.
    check(host.runUntil { entry in host.visibleTexts(main) })
    host.tap(entry, main)
}
