/*
 * Tests of the Mine tab and the screens reached from it. mineTab logs an account in, launches,
 * opens the tab and waits for its Wallet entry, so entries and counters are loaded before a test
 * reads them. Data is arranged in the server state under its lock before launch. Results are read
 * back both from views by id through text and from the server's User records. wheel finds the
 * visible NumberPicker of an open dialog, and the province test listens on EventBus for the chosen
 * city.
 */
package com.syratro.android

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.NumberPicker
import android.view.ViewGroup
import android.widget.TextView
import com.syratro.android.host.Host
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.mine.ChargeSettingActivity
import com.syratro.android.ui.activity.mine.CityActivity
import com.syratro.android.ui.activity.mine.ProvinceActivity
import com.syratro.android.ui.activity.mine.SoundActivity
import com.syratro.backend.State
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.syratro.android.entity.event.EventUpdateLocation
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.login.BaseWebActivity
import com.syratro.android.ui.activity.message.MineFriendsActivity
import com.syratro.android.ui.activity.mine.BeautySettingActivity
import com.syratro.android.ui.activity.mine.EditAuthenticateActivity
import com.syratro.android.ui.activity.mine.MineWalletActivity
import com.syratro.android.ui.activity.mine.ModifyUserActivity
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.activity.mine.VipCenterActivity
import com.syratro.android.ui.activity.mine.WhoSeeMeActivity
import com.syratro.android.ui.activity.setting.FeedBackActivity
import com.syratro.android.ui.activity.setting.SettingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val host = Host()
    private val server = Host.server



    /**
     * Reads a TextView on whatever activity is on top, so it follows screen changes; it fails if
     * nothing is on top or the id is missing there.
     */
    private fun text(id: Int) = host.top!!.findViewById<TextView>(id).text.toString()

    @After
    fun tearDown() = host.close()

    /** The Mine tab of [mobile]'s account, its counters loaded. */
    private fun mineTab(mobile: String): MainActivity {
        host.loggedIn(mobile)
        host.launch()
        val main = host.reach(MainActivity::class.java)
        host.tap("Mine")
        // Waiting for Wallet means the tab's content has rendered before any counter is checked.
        assertTrue(host.runUntil { "Wallet" in host.visibleTexts(main) })
        return main
    }

    @Test
    fun entriesOpenTheirScreens() {
        // a new man without VIP (the seed's users may have been made VIP by other tests)
        val main = mineTab(newUser("Abe").mobile)
        // Charge settings is not shown to this new man without VIP, although the woman in
        // womanSetsHerPrices reaches it.
        assertFalse("Charge settings" in host.visibleTexts(main))
        val entries = listOf<Pair<String, Class<out Activity>>>(
            "Settings" to SettingActivity::class.java, "Profile" to PersonCenterActivity::class.java,
            "Edit" to ModifyUserActivity::class.java, "Verify" to EditAuthenticateActivity::class.java,
            "VIP" to VipCenterActivity::class.java, "Wallet" to MineWalletActivity::class.java,
            "Feedback" to FeedBackActivity::class.java, "Visitors" to WhoSeeMeActivity::class.java,
            "Beauty" to BeautySettingActivity::class.java, "Following" to MineFriendsActivity::class.java,
            "Fans" to MineFriendsActivity::class.java, "Tasks" to BaseWebActivity::class.java,
            "Invite" to BaseWebActivity::class.java)
        // Each entry is tapped, its screen awaited and finished, and control must come back to
        // main before the next tap; the entry name labels any failure.
        for ((entry, screen) in entries) {
            host.tap(entry, main)
            host.reach(screen)
            host.top!!.finish()
            assertTrue(entry, host.runUntil { host.top === main })
        }
    }

    @Test
    fun dashboardShowsCountsVipBalanceAndCopiesTheId() {
        val me = newUser("Hugo")
        val fans = listOf(newUser("Fay", girl = true), newUser("Gia", girl = true))
        // Two women follow me, me follows account 1002, account 1003 visits now and the balance is
        // set, all under the state lock before login.
        synchronized(server.state()) {
            fans.forEach { it.following.add(me.id) }
            me.following.add(1002)
            me.visitors[1003] = State.now()
            me.balance = 120
        }
        server.setVip(me.id, 2, 30)
        val main = mineTab(me.mobile)
        assertTrue(host.runUntil { text(R.id.tv_fans_num) == "2" })
        // The expected counters are 1 follow, 1 visitor and +1 new visitor for the visit just
        // recorded.
        assertEquals(listOf("1", "1", "+1"), listOf(text(R.id.tv_follow_num), text(R.id.tv_visitor_num), text(R.id.tv_new_visitor_num)))
        assertEquals("ID:${me.id}", text(R.id.tv_user_id))
        assertTrue(host.runUntil { UserDao.loginUserInfo()?.balance == 120 })
        assertEquals(2, UserDao.userVipInfo()!!.current.value)
        main.findViewById<View>(R.id.iv_copy).performClick()
        // The copy button puts the bare id on the system clipboard, without the ID: prefix shown
        // on screen.
        val clip = host.app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(me.id.toString(), clip.getItemAt(0).text.toString())
        assertTrue(host.toasted("复制成功"))
    }

    @Test
    fun visitorsAreHiddenFromMenWithoutVip() {
        val me = newUser("Ivan")
        synchronized(server.state()) {
            // Two visits, one 60 before now and one now, both counted as new, so the counter reads
            // +2.
            me.visitors[1002] = State.now() - 60
            me.visitors[1003] = State.now()
        }
        val main = mineTab(me.mobile)
        assertTrue(host.runUntil { text(R.id.tv_new_visitor_num) == "+2" })
        host.tap("Visitors", main)
        val visitors = host.reach(WhoSeeMeActivity::class.java)
        assertTrue("2 people viewed you" in host.visibleTexts(visitors))
        // For a man without VIP, each visitor is shown as Mystery user, so the label appears once
        // per visit and no visitor's nick is shown.
        assertTrue(host.runUntil { host.visibleTexts(visitors).count { it == "Mystery user" } == 2 })
        assertFalse("Mia" in host.visibleTexts(visitors))
        // the list was looked at: no visitor is new any more
        assertTrue(server.user(me.id).visitors_seen >= State.now() - 5)
        host.tap("Open VIP", visitors)
        // Open VIP here brings up the payment choice on the same screen, detected by its Pay text.
        assertTrue(host.runUntil { "Pay" in host.visibleTexts(visitors) })
    }

    @Test
    fun womanSetsHerPrices() {
        val me = newUser("Jade", girl = true)
        // A glamour of 150 limits which prices she may choose; the top wheel option needs Charm
        // Lv3 and above.
        synchronized(server.state()) { me.glamour = 150 }
        val main = mineTab(me.mobile)
        host.tap("Charge settings", main)
        val charge = host.reach(ChargeSettingActivity::class.java)
        assertTrue(host.runUntil { text(R.id.tv_charging_video) == "100 gold/min" })
        assertEquals("50 gold/min", text(R.id.tv_charging_audio))
        assertTrue(host.visibleTexts(charge).containsAll(listOf("Video call", "Voice call", "Contact details price")))
        // a video price of her level
        charge.findViewById<View>(R.id.rl_charge_video).performClick()
        // Each option is a price with a trailing space, and value is the option index, so 0
        // selects 50 gold/min.
        assertEquals(listOf("50 gold/min ", "100 gold/min ", "200 gold/min (Charm Lv3 and above)"), wheel(charge).displayedValues.toList())
        wheel(charge).value = 0
        host.tap("OK", charge)
        assertTrue(host.runUntil { server.user(me.id).video_price == 50 })
        assertTrue(host.runUntil { text(R.id.tv_charging_video) == "50 gold/min" })
        // a price above her glamour: labelled, and refused by the server
        charge.findViewById<View>(R.id.rl_charge_audio).performClick()
        // Index 2 is 200 gold/min, which the server rejects for her glamour, so audio_price keeps
        // the 50 shown earlier.
        wheel(charge).value = 2
        host.tap("OK", charge)
        assertTrue(host.runUntil { host.toasted("your glamour is too low for this price") })
        assertEquals(50, server.user(me.id).audio_price)
        // paid messages on
        charge.findViewById<View>(R.id.switch_chat_pm).performClick()
        // The switch turns paid messages on, and the server stores that as 1.
        assertTrue(host.runUntil { server.user(me.id).pm_charge_enabled == 1 })
    }

    private fun wheel(activity: android.app.Activity): NumberPicker {
        // A depth-first search over shown views only, so hidden pickers are skipped; the first
        // visible NumberPicker is returned, and !! fails if there is none.
        fun find(view: View): NumberPicker? = when {
            !view.isShown -> null
            view is NumberPicker -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return find(activity.window.decorView)!!
    }

    @Test
    fun provinceThenCity() {
        host.loggedIn("13800000001")
        // Collects the city names from each EventUpdateLocation received on the default EventBus.
        val picked = mutableListOf<String?>()
        val listener = object {
            @Subscribe
            fun onLocation(event: EventUpdateLocation) { picked += event.cityInfo.name }
        }
        // The listener is registered before the screens start and unregistered in finally, so a
        // failed assertion cannot leave it on the bus for later tests.
        EventBus.getDefault().register(listener)
        try {
            // nothing in the app opens these screens; the province screen is started as its action does
            host.start(Intent(host.app, ProvinceActivity::class.java))
            assertTrue(host.runUntil { host.visibleTexts().containsAll(listOf("Beijing", "Guangdong", "Sichuan")) })
            host.tap("Guangdong")
            val city = host.reach(CityActivity::class.java)
            assertTrue(host.runUntil { host.visibleTexts(city).containsAll(listOf("Guangzhou", "Shenzhen")) })
            host.tap("Shenzhen", city)
            assertTrue(host.runUntil { city.isFinishing })
            // Exactly one event is expected: picking a city posts once and CityActivity then
            // finishes.
            assertEquals(listOf<String?>("Shenzhen"), picked)
        } finally {
            EventBus.getDefault().unregister(listener)
        }
        // the sound card screen shows its layout
        host.start(Intent(host.app, SoundActivity::class.java))
        host.reach(SoundActivity::class.java)
    }
}
