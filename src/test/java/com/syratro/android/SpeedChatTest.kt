/*
 * Covers speed matching, where a man queues for a video or voice call and is called when the
 * server matches him, and order grabbing, where a woman takes queued orders by hand or by
 * auto-accept. setUp swaps the RxJava computation scheduler for a TestScheduler, so timed work on
 * it moves only when the test advances clock. The shared server's speed orders and auto-accept map
 * are cleared around the tests. Pages are shown by adding their fragments over the main screen
 * with showSlot, matches arrive as RTM pushes sent by pushToMe, and queue puts orders straight
 * into server state.
 */
package com.syratro.android

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.syratro.android.host.Host
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.video.VideoTalkActivity
import com.syratro.android.ui.fragment.grabchat.SpeedChatFragment
import com.syratro.android.ui.fragment.grabchat.SpeedGrabFragment
import com.syratro.backend.State
import com.syratro.backend.User
import io.agora.rtm.RtmClient
import io.agora.rtm.SendMessageOptions
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SpeedChatTest {
    private val host = Host()
    private val server = Host.server
    /**
     * Virtual clock for RxJava computation work: nothing timed on that scheduler fires until the
     * test advances it.
     */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        // From here until tearDown resets the plugins, every lookup of the computation scheduler
        // returns the virtual clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Without this, orders left on the shared server by earlier tests would show up in the
        // lists.
        synchronized(server.state()) { server.state().speedOrders.clear() }
    }

    @After
    fun tearDown() {
        host.close()
        RxJavaPlugins.reset()
        synchronized(server.state()) {
            server.state().speedOrders.clear()
            // Auto-accept entries are cleared only here, after the test, because setUp does not
            // touch them.
            server.state().autoAccept.clear()
        }
    }

    @Test
    fun speedMatchQueuesThenCallsTheMatch() {
        val man = newMan(500)
        val main = openMain(man)
        val speed = showSlot(main, speedSlot(main))
        // The page shows both call prices once its data has loaded.
        assertTrue(host.runUntil { speed.texts().containsAll(listOf("100 coins/min", "50 coins/min")) })

        host.tap("Video match")
        assertTrue(host.runUntil { "Matching..." in host.visibleTexts() })
        // The man gets one order, with call type 1, which queue maps to the video price.
        assertEquals(listOf(1), orders(man).map { it.call_type })

        // the server matched Mia: the two avatars, then the video call
        pushToMe(10, Gson().toJson(mapOf(
            "token" to mapOf("token" to "rtc", "channel_id" to "speed_${man.id}", "expire_in" to 60, "next_refresh_token" to 1, "timeout_seconds" to 30),
            "amount" to 100, "time" to 60, "call_type" to 1,
            "user" to mapOf("id" to 1002, "nick_name" to "Mia", "avatar" to "", "age" to 26, "is_verified" to true,
                "gender" to mapOf("value" to 0, "text" to "Female"), "settings" to mapOf("video_price" to "100", "audio_price" to "50"),
                "gallery" to mapOf("video" to listOf<Any>())))))
        host.reach(VideoTalkActivity::class.java)
        // Once the call screen opens, the speed page no longer shows the matching state.
        assertFalse("Matching..." in speed.texts())
    }

    @Test
    fun cancellingLeavesTheQueue() {
        val man = newMan(500)
        val main = openMain(man)
        val speed = showSlot(main, speedSlot(main))
        host.tap("Voice match")
        assertTrue(host.runUntil { orders(man).isNotEmpty() })
        host.tap("Cancel")
        // Cancel asks for confirmation, and the confirm button is clicked by its id.
        main.findViewById<View>(R.id.tv_confirm_delete).performClick()
        // Cancelling removes the server order and brings the match button back.
        assertTrue(host.runUntil { orders(man).isEmpty() && "Voice match" in host.visibleTexts() })

        // leaving the screen while queued leaves the queue too
        host.tap("Voice match")
        assertTrue(host.runUntil { orders(man).isNotEmpty() })
        // Removing the fragment, with no tap on Cancel, must still take the order off the server.
        leave(main, speed)
        assertTrue(host.runUntil { orders(man).isEmpty() })
    }

    @Test
    fun withoutCoinsTheRechargeOffersComeUp() {
        val man = newMan(0)
        val main = openMain(man)
        showSlot(main, speedSlot(main))
        host.tap("Video match")
        // With 0 coins, the tap brings up the recharge offer instead of a match.
        assertTrue(host.runUntil { "not enough coins, please recharge" in host.visibleTexts() })
        assertTrue(orders(man).isEmpty())
        assertFalse("Matching..." in host.visibleTexts())
    }

    @Test
    fun anchorGrabsOrders() {
        val leo = newMan(500)
        val tom = newMan(500)
        // Renames Tom at the server so that his row text is known; Leo's row uses the name held in
        // his User object.
        synchronized(server.state()) { server.user(tom.id).nick_name = "Tom" }
        // Leo queues first with call type 1 (video), and Tom second with type 2.
        queue(leo, 1)
        queue(tom, 2)
        val mia = newAnchor()
        val grab = openGrab(mia)

        // manual mode lists the orders
        val switch = grab.view!!.findViewById<View>(R.id.switch_auto_join)
        // Two clicks return the switch to its first state, with its change handling run twice
        // along the way.
        switch.performClick()
        switch.performClick()
        // Expected row texts: each man's name followed by 30, plus both prices as the grab list
        // formats them.
        val shown = listOf("${leo.nick_name} 30", "Tom 30", "100金币/分钟", "50金币/分钟")
        assertTrue("${grab.texts()}", host.runUntil { grab.texts().containsAll(shown) })

        val list = grab.view!!.findViewById<RecyclerView>(R.id.recycler_grab_result)
        // Row 0 holds Leo's order, because he queued first; grabbing it removes it from the list.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_grab_ta).performClick()
        assertTrue(host.runUntil { "Tom 30" in grab.texts() && "${leo.nick_name} 30" !in grab.texts() })
        // The server records the anchor as the one who took Leo's order.
        assertEquals(mia.id, orders(leo).single().accepted_by)

        // an order someone else took meanwhile: the server's answer is shown and it stays
        synchronized(server.state()) { orders(tom).single().accepted_by = 1003 }
        // Row 0 is now Tom's order, which the server refuses because it already has a taker.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_grab_ta).performClick()
        assertTrue(host.runUntil { host.toasted("the order was taken or cancelled") })
        assertTrue("Tom 30" in grab.texts())
    }

    @Test
    fun anchorTakesOrdersAutomatically() {
        val mia = newAnchor()
        val grab = openGrab(mia)
        host.tap("Start")
        // Start makes the server hold an auto-accept entry of 50 for the anchor.
        assertTrue(host.runUntil { server.state().autoAccept[mia.id] == 50 })
        assertTrue(host.runUntil { grab.view!!.findViewById<View>(R.id.fl_begin_call).isShown })
        // Moves the virtual clock 65 seconds, so the waiting timer reads 01:05, which is 1 minute
        // 5 seconds.
        host.advance(clock, 65, TimeUnit.SECONDS)
        assertTrue(host.runUntil { "01:05" in grab.texts() })

        host.tap("Cancel")
        // Cancel removes the entry at the server and brings back the start controls.
        assertTrue(host.runUntil { server.state().autoAccept[mia.id] == null })
        assertTrue(grab.view!!.findViewById<View>(R.id.layout_handle_container).isShown)
        // switching to manual mode also turns it off at the server
        host.tap("Start")
        assertTrue(host.runUntil { server.state().autoAccept[mia.id] == 50 })
        host.tap("Cancel")
        grab.view!!.findViewById<View>(R.id.switch_auto_join).performClick()
        grab.view!!.findViewById<View>(R.id.switch_auto_join).performClick()
        assertTrue(host.runUntil { server.state().autoAccept[mia.id] == null })
    }

    @Test
    fun menCannotGrabOrders() {
        // A queued order gives the manual list something a man could try to grab.
        queue(newMan(500), 1)
        val grab = openGrab(newMan(0))
        host.tap("Start")
        // Runs the host for a fixed while (1.0) rather than waiting on a condition, because the
        // expected result is that nothing changes.
        host.runUntil(1.0)
        assertTrue(server.state().autoAccept.isEmpty())
        grab.view!!.findViewById<View>(R.id.switch_auto_join).performClick()
        grab.view!!.findViewById<View>(R.id.switch_auto_join).performClick()
        // In manual mode, the man's page shows the 一大波订单正在涌来 text.
        assertTrue(host.runUntil { "一大波订单正在涌来" in grab.texts() })
    }

    // ---- helpers ----

    private fun newMan(coins: Int): User = newUser("Speed") { balance = coins }

    /**
     * A woman's account, the kind the grab tests expect to be able to take orders.
     */
    private fun newAnchor(): User = newUser("Amy", girl = true)

    private fun openMain(user: User): MainActivity {
        host.loggedIn(user.mobile)
        host.launch()
        // Each check moves the virtual clock 100 ms, so startup delays on the computation
        // scheduler can pass while the host runs.
        assertTrue(host.runUntil { clock.advanceTimeBy(100, TimeUnit.MILLISECONDS); host.top is MainActivity })
        return host.top as MainActivity
    }

    /** The main screen's speed-chat slot (its fragment list's index 2). */
    @Suppress("UNCHECKED_CAST")
    private fun speedSlot(main: MainActivity): SpeedChatFragment = MainActivity::class.java.getDeclaredField("mFragmentList")
        .apply { isAccessible = true }.get(main).let { (it as List<Fragment>)[2] as SpeedChatFragment }

    /** Shows [fragment] over the main screen, as a page of it. */
    private fun <T : Fragment> showSlot(main: MainActivity, fragment: T): T {
        // commitNow attaches the fragment at once, over the whole content area.
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // A short run lets the fragment's first loads begin before it is used.
        host.runUntil(0.3)
        return fragment
    }

    private fun leave(main: MainActivity, fragment: Fragment) {
        // Removing the fragment runs its teardown, which the cancel test relies on to leave the
        // queue.
        main.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
    }

    /** [user]'s grab-chat page (the second tab of the speed/grab page). */
    private fun openGrab(user: User): Fragment {
        val main = openMain(user)
        // Prices must be loaded into UserDao before the grab page is built.
        assertTrue(host.runUntil { UserDao.chatPriceArray.isNotEmpty() })
        val page = showSlot(main, SpeedGrabFragment())
        // Page 1 of the pager holds the grab page.
        page.view!!.findViewById<ViewPager>(R.id.viewpager_grab_chat).currentItem = 1
        host.runUntil(0.3)
        // Finds the grab fragment by class name among the pager's child fragments, and throws if
        // none is there.
        return page.childFragmentManager.fragments.first { it.javaClass.simpleName == "GrabChatFragment" }
    }

    private fun queue(user: User, callType: Int) = synchronized(server.state()) {
        // Call type 1 takes the video price rule; any other type takes the audio price.
        val price = server.state().rule(if (callType == 1) "video_price" else "audio_price")
        server.state().speedOrders.add(State.SpeedOrder().apply {
            // Ids follow the list size: the first order in an empty list gets 9000, and the next
            // gets 9001.
            id = 9000 + server.state().speedOrders.size; user_id = user.id; call_type = callType; amount = price
        })
    }

    private fun orders(user: User): List<State.SpeedOrder> = synchronized(server.state()) {
        server.state().speedOrders.filter { it.user_id == user.id }
    }

    /** The server's RTM push of [type] to the logged-in user. */
    private fun pushToMe(type: Int, body: String) {
        // A second RTM client plays the server and sends, under its own login, to the app's RTM
        // uid.
        val pusher = RtmClient.createInstance(host.app, "", null)
        pusher.login("server-token", "push-server", null)
        // The push envelope holds the type, an id taken from nanoTime so that it differs per push,
        // and the raw JSON body.
        val text = "{\"type\":$type,\"id\":\"${System.nanoTime()}\",\"body\":$body}"
        pusher.sendMessageToPeer(UserDao.rtmUid, pusher.createMessage(text), SendMessageOptions(), null)
        // Leaves time for the message to be delivered before the sender logs out.
        host.runUntil(0.3)
        pusher.logout(null)
    }


    private fun Fragment.texts(): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            // isShown is false when the view or any of its ancestors is hidden, so hidden branches
            // are skipped whole.
            if (!view.isShown) return
            // Blank texts are left out, and the rest are collected in depth-first view order.
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // A fragment without a view yields an empty list.
        view?.let { walk(it) }
        return texts
    }
}
