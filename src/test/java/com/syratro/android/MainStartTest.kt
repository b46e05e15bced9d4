/*
 * Start-up tests that drive the app through a Host and its in-process server, checking that a
 * signed-in account launched from the launcher lands on MainActivity. Each test first arranges
 * server state, such as VIP, a removed launch setting or a cleared sign date. It then launches and
 * uses runUntil as a polling wait on the screen or server value under test. One test swaps
 * RxJava's computation scheduler for a TestScheduler, so periodic ticks fire only when the test
 * moves that clock, and tearDown resets RxJavaPlugins so the swap does not carry into later tests.
 */
package com.syratro.android

import com.syratro.android.host.Host
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.livechat.LiveChatAudienceActivity
import com.syratro.android.ui.activity.login.OneKeyLoginActivity
import com.tencent.imsdk.TIMManager
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmClient
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainStartTest {
    /**
     * A new Host is made per test, but server is read from Host itself rather than from this
     * instance, so edits to its state outlive the test unless they are put back.
     */
    private val host = Host()
    private val server = Host.server
    /**
     * Virtual clock that moves only through advanceTimeBy or host.advance, and only matters once
     * mainScreenStartsUp installs it as the computation scheduler.
     */
    private val clock = TestScheduler()

    @After
    fun tearDown() {
        host.close()
        // Clears the computation scheduler handler set in mainScreenStartsUp; without it, later
        // tests would run their timers on a clock nobody advances.
        RxJavaPlugins.reset()
    }

    @Test
    fun loggedInUserLaunchesStraightToMain() {
        host.loggedIn("13800000001")
        val splash = host.launch()
        host.reach(MainActivity::class.java)
        // The launch activity must finish once it hands over to MainActivity, and none of the
        // host's held controllers may be a one-key login screen.
        assertTrue(splash.isFinishing)
        assertTrue(host.controllers.none { it.get() is OneKeyLoginActivity })
    }

    @Test
    fun launchAnswerWithoutHeartbeatSettingsStillStarts() {
        host.loggedIn("13800000001")
        // The launch answer's heartbeat entry is removed under the state lock, and remove hands
        // back the old value so the finally block can restore it for later tests.
        val heartbeat = synchronized(server.state()) { server.state().launch.remove("heartbeat") }
        try {
            host.launch()
            host.reach(MainActivity::class.java)
        } finally {
            synchronized(server.state()) { server.state().launch.add("heartbeat", heartbeat) }
        }
    }

    @Test
    fun mainScreenStartsUp() {
        // From here on, every timer RxJava schedules on its computation scheduler runs on clock,
        // so interval work fires only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        server.setVip(1001, 2, 30)
        val login = host.loggedIn("13800000001")
        host.launch()
        // Each poll first moves the clock 100 ms, letting the launch screen's timed steps
        // complete, and then checks whether MainActivity is on top.
        assertTrue(host.runUntil { clock.advanceTimeBy(100, TimeUnit.MILLISECONDS); host.top is MainActivity })
        val main = host.top as MainActivity
        assertTrue(host.visibleTexts(main).containsAll(listOf("Home", "Moments", "Message", "Mine")))

        // profile and VIP level as the server holds them; IM and RTM logged in
        assertTrue(host.runUntil { TIMManager.getInstance().loginStatus == 1 })
        assertEquals("KT_1001", TIMManager.getInstance().loginUser)
        assertEquals("KT_1001", UserDao.userImId)
        val user = UserDao.loginUserInfo()!!
        assertEquals("Leo" to "Guangzhou", user.name to user.city)
        assertEquals(2, user.vip_level)
        assertEquals(2, UserDao.userVipInfo()!!.current.value)
        // The RTM uid the app stored must equal the cname of the push token that came with the
        // login answer.
        assertEquals(login.push.token.cname, UserDao.rtmUid)
        assertTrue(peerSeesOnline(UserDao.rtmUid))

        // the heartbeat on the sixth 10-s tick keeps the user online at the server
        host.runUntil(1.0)
        // last_active is zeroed under the state lock, so only a heartbeat sent after this point
        // can make it positive again.
        synchronized(server.state()) { server.user(1001).last_active = 0 }
        // Sixty seconds covers six ticks of 10 s, so the sixth tick falls inside this advance.
        host.advance(clock, 60, TimeUnit.SECONDS)
        assertTrue(host.runUntil { server.user(1001).last_active > 0 })
        // the guide's speechcraft came from the content host: no network error
        assertFalse(host.toasted("网络异常"))

        // the middle tab opens live chat
        host.tap("Live chat", main)
        host.reach(LiveChatAudienceActivity::class.java)
    }

    /** Whether a peer of the RTM service sees [uid] online. */
    private fun peerSeesOnline(uid: String): Boolean {
        // A second RTM client stands in for another user. online is read right after
        // queryPeersOnlineStatus returns, so the callback must already have run by then, and a
        // failure or a late callback leaves it false.
        val peer = RtmClient.createInstance(host.app, "", null)
        var online = false
        peer.login("peer-token", "peer-of-$uid", null)
        peer.queryPeersOnlineStatus(setOf(uid), object : ResultCallback<Map<String, Boolean>> {
            override fun onSuccess(result: Map<String, Boolean>) { online = result[uid] == true }
            override fun onFailure(error: ErrorInfo?) {}
        })
        peer.logout(null)
        return online
    }

    @Test
    fun userSignsInForTheDay() {
        // Clearing sign_date makes today's sign-in available, and the balance is read before login
        // so the reward can be compared afterwards.
        synchronized(server.state()) { server.user(1001).sign_date = null }
        val coins = server.user(1001).balance
        host.loggedIn("13800000001")
        host.launch()
        host.reach(MainActivity::class.java)
        assertTrue(host.runUntil { "Sign in" in host.visibleTexts() })
        host.tap("Sign in")
        assertTrue(host.runUntil { server.user(1001).sign_date == LocalDate.now().toString() })
        // Signing in credits exactly 10 coins; a balance of 50 would become 60.
        assertEquals(coins + 10, server.user(1001).balance)
    }
}
