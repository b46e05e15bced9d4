/*
 * Tests the live chat: audiences listing and previewing broadcasters, an incoming call, anchors
 * going live and off, the float window, and the beauty camera settings. Each test drives the app
 * through Host. It edits the shared server's broadcaster set directly to decide who is on air.
 * Separate RtcEngine and RtmClient instances play the other side: a publishing broadcaster, a
 * watching audience, a caller or a channel peer. setUp swaps RxJava's computation scheduler for a
 * TestScheduler, so timed Rx work moves only when the test advances that clock.
 */
package com.syratro.android

import android.app.Activity
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import cn.tillusory.tiui.TiPanelLayout
import com.syratro.android.agora.beauty.ti.BeautyManager
import com.syratro.android.agora.beauty.ti.RtcVideoConsumer
import com.syratro.android.agora.rtc.RtcEngineManager
import com.syratro.android.host.Host
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.livechat.LiveChatAudienceActivity
import com.syratro.android.ui.activity.livechat.LiveChatBroadcasterTiActivity
import com.syratro.android.ui.activity.mine.BeautySettingActivity
import com.syratro.android.ui.activity.mine.beautySetting.BeautySettingDefaultActivity
import com.syratro.backend.LiveRoutes
import com.syratro.backend.User
import io.agora.capture.framework.modules.channels.ChannelManager
import io.agora.capture.framework.modules.channels.VideoModule
import io.agora.rtc.Constants
import io.agora.rtc.IRtcChannelEventHandler
import io.agora.rtc.RtcChannel
import io.agora.rtc.RtcEngine
import io.agora.rtc.models.ChannelMediaOptions
import io.agora.rtm.ErrorInfo
import io.agora.rtm.ResultCallback
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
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
import org.robolectric.shadows.ShadowSettings
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LiveChatTest {
    private val host = Host()
    /**
     * The server comes from Host's companion, so its state is shared by every test in the run;
     * that is why the broadcaster set is cleared both before and after each test.
     */
    private val server = Host.server
    /**
     * Virtual clock for the computation scheduler; nothing scheduled on it runs until the test
     * calls advanceTimeBy or hands it to host.advance.
     */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        // Must be set before any activity starts, so that timers the app creates on the
        // computation scheduler land on the virtual clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // Every change to the broadcaster set, here and in the helpers, is made while holding the
        // state object's monitor.
        synchronized(server.state()) { server.state().broadcasters.clear() }
    }

    @After
    fun tearDown() {
        host.close()
        RxJavaPlugins.reset()
        // Both the app's RtcEngineManager singleton and the SDK's static engine are destroyed, so
        // the next test builds a fresh engine rather than reusing this one's.
        RtcEngineManager.instance.destroy()
        RtcEngine.destroy()
        synchronized(server.state()) { server.state().broadcasters.clear() }
    }

    @Test
    fun audienceWatchesBroadcastersAndRefreshes() {
        onAir(server.user(1002))
        onAir(server.user(1003))
        val audience = openAudience(newUser("Watcher").mobile)
        // The names shown come from seeded users 1002 and 1003, which onAir has just added to the
        // server list.
        assertTrue(host.runUntil { host.visibleTexts().containsAll(listOf("Mia", "Zoe")) })

        // the help panel, closed once, stays closed
        assertEquals(View.VISIBLE, audience.findViewById<View>(R.id.rl_help).visibility)
        // The help text is matched by prefix only, so the rest of its wording can change without
        // breaking the test.
        assertTrue(host.visibleTexts().any { it.startsWith("Watch who is live now") })
        audience.findViewById<View>(R.id.iv_close).performClick()
        assertEquals(View.GONE, audience.findViewById<View>(R.id.rl_help).visibility)
        assertTrue(UserDao.liveChatHelpShowed)

        // the automatic refresh shows who is on air by then
        val ava = newAnchor("Ava")
        // Boxing the id makes this a removal by element, so 1003 can never be taken as a list
        // position.
        synchronized(server.state()) { server.state().broadcasters.remove(Integer.valueOf(1003)) }
        onAir(ava)
        // Moves the virtual clock forward by exactly one configured refresh interval, which is
        // what fires the audience screen's timed reload.
        host.advance(clock, UserDao.liveChatAutoRefreshSeconds.toLong(), TimeUnit.SECONDS)
        // The list must now show the new anchor, keep 1002 and drop 1003, which proves it was
        // reloaded and not merely appended to.
        assertTrue(host.runUntil { host.visibleTexts().let { "Ava" in it && "Mia" in it && "Zoe" !in it } })

        // so does the refresh button
        synchronized(server.state()) { server.state().broadcasters.remove(Integer.valueOf(ava.id)); server.state().broadcasters.add(1003) }
        host.tap("Refresh")
        assertTrue(host.runUntil { host.visibleTexts().let { "Zoe" in it && "Mia" in it && "Ava" !in it } })
    }

    @Test
    fun tappingAPreviewAsksToConfirmThePrice() {
        onAir(server.user(1002))
        val audience = openAudience(newUser("Watcher").mobile)
        assertTrue(host.runUntil { "Mia" in host.visibleTexts() })
        // The first SurfaceView found depth-first in the window is the preview of the one
        // broadcaster on air.
        val preview = findView(audience) { it is SurfaceView }!!
        preview.performClick()
        host.runUntil(0.5)
        // The expected confirmation text is built from the seeded broadcaster's video_price, so it
        // follows whatever price the server holds.
        assertTrue(host.visibleTexts().contains("接通后您将消耗“${server.user(1002).video_price}金币/分钟”"))
        audience.findViewById<View>(R.id.tv_confirm_cancel).performClick()
        assertTrue(host.runUntil { !host.visibleTexts().any { it.startsWith("接通后") } })
        // Cancelling places no call, so the audience screen is still on top.
        assertTrue(host.top is LiveChatAudienceActivity)
    }

    @Test
    fun anEmptyLiveChatShowsTheEmptyScreen() {
        // setUp cleared the broadcaster set, so the server has no one to list.
        val audience = openAudience(newUser("Watcher").mobile)
        assertTrue(host.runUntil { audience.findViewById<View>(R.id.ll_empty).isShown && "No one is live right now" in host.visibleTexts() })
    }

    @Test
    fun anIncomingCallClosesTheLiveChat() {
        onAir(server.user(1002))
        val audience = openAudience(newUser("Watcher").mobile)
        assertTrue(host.runUntil { "Mia" in host.visibleTexts() })
        // A second RTM client, logged in under its own id, plays the caller; its null callbacks
        // mean the results of login and sending are not checked.
        val caller = RtmClient.createInstance(host.app, "", null)
        caller.login("peer-token", "caller-of-live-chat", null)
        val manager = caller.rtmCallManager
        // The invitation is addressed to UserDao.rtmUid, the RTM id the logged-in watcher's app is
        // using.
        manager.sendLocalInvitation(manager.createLocalInvitation(UserDao.rtmUid), null)
        assertTrue(host.runUntil { audience.isFinishing })
        caller.logout(null)
    }

    @Test
    fun anchorGoesLiveAndOff() {
        // Grants the overlay permission that the float-window step relies on later.
        ShadowSettings.setCanDrawOverlays(true)
        // a seeded anchor, from her Mine tab's live-chat entry
        val anchor = server.user(1003)
        host.loggedIn(anchor.mobile)
        host.launch()
        val main = reachMain()
        host.tap("Mine", main)
        assertTrue(host.runUntil { main.findViewById<View>(R.id.ll_live_chat).isShown })
        main.findViewById<View>(R.id.ll_live_chat).performClick()
        val live = host.reach(LiveChatBroadcasterTiActivity::class.java)
        // A short run of the loop lets the broadcaster screen finish setting up before the toggle
        // is used.
        host.runUntil(0.5)
        val toggle = live.findViewById<View>(R.id.cb_enable_live_chat)

        // a refused confirm keeps it off
        toggle.performClick()
        live.findViewById<View>(R.id.tv_confirm_cancel).performClick()
        host.runUntil(0.5)
        // Cancelling the confirm must not reach the server, so the anchor's id is still absent.
        assertFalse(server.state().broadcasters.contains(anchor.id))

        toggle.performClick()
        live.findViewById<View>(R.id.tv_confirm_delete).performClick()
        // Waits for both sides at once: the server listing her and the screen's own live flag.
        assertTrue(host.runUntil { server.state().broadcasters.contains(anchor.id) && live.isStartLive() })
        assertEquals(View.VISIBLE, live.findViewById<View>(R.id.iv_zoom).visibility)
        // an audience sees the video; the anchor is in the RTM live-chat channel
        assertTrue(seesVideo(anchor.id))
        assertTrue(liveChatMembers().contains(UserDao.rtmUid))

        // the float window keeps it live; tapping the float brings the screen back
        live.findViewById<View>(R.id.iv_zoom).performClick()
        assertTrue(live.isFloatWindow())
        assertTrue(server.state().broadcasters.contains(anchor.id))

        // Switching off needs no confirm: one tap removes her from the server list, clears the
        // live flag and takes her out of the RTM channel.
        toggle.performClick()
        assertTrue(host.runUntil { !server.state().broadcasters.contains(anchor.id) })
        assertFalse(live.isStartLive())
        assertFalse(liveChatMembers().contains(UserDao.rtmUid))
    }

    @Test
    fun backWhileLiveOpensTheFloatWindow() {
        ShadowSettings.setCanDrawOverlays(true)
        val live = goLive(newAnchor("Amy").mobile)
        // onKeyDown must return true, meaning the back press is consumed instead of finishing the
        // screen.
        assertTrue(live.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertTrue(live.isFloatWindow())
        assertFalse(live.isFinishing)
    }

    @Test
    fun onlyAnchorsGoLive() {
        val man = newUser("Watcher")
        // newUser is called here without girl = true, so the server refuses to let this user go
        // live and goLive is told not to wait for it.
        val live = goLive(man.mobile, expectLive = false)
        assertTrue(host.runUntil { host.toasted("only anchors can go live") })
        assertFalse(server.state().broadcasters.contains(man.id))
        assertFalse(live.isStartLive())
    }

    @Test
    fun aFailedTokenRequestIsRetried() {
        val anchor = newAnchor("Amy")
        // The before hook sets verify to 1 after the screen is up but before the toggle, so the
        // go-live token request is the one that fails.
        val live = goLive(anchor.mobile, expectLive = false) { server.setVerify(anchor.id, 1) }
        // The expected toast is the localized failure prefix, a full-width comma, then the
        // server's code and message.
        val failed = "${live.getString(R.string.password_acquisition_failed)}，10501:verification not passed"
        assertTrue(host.runUntil { host.toasted(failed) })
        // Restoring verify to 2, with no further tap, must be enough: the screen goes live on its
        // own by retrying the request.
        server.setVerify(anchor.id, 2)
        assertTrue(host.runUntil { live.isStartLive() && server.state().broadcasters.contains(anchor.id) })
    }

    @Test
    fun beautySettingsOpenOnTheBeautyCamera() {
        host.loggedIn(newAnchor("Amy").mobile)
        host.launch()
        val main = reachMain()
        // the Mine tab's beauty entry
        BeautySettingActivity.actionStart(main)
        val beauty = host.reach(BeautySettingActivity::class.java)
        // The camera manager comes from the BeautyManager singleton; its private capturing flag is
        // read by reflection.
        val camera = BeautyManager.instance.getVideoManager()
        assertTrue(findView(beauty) { it is TiPanelLayout } != null)
        assertTrue(field(camera, "capturing") as Boolean)
        // the beautified camera frames feed the engine
        val consumers = field(VideoModule.instance().getVideoChannel(ChannelManager.ChannelID.CAMERA), "consumers") as List<*>
        assertTrue(consumers.any { it is RtcVideoConsumer })
        // Finishing the screen must stop capture, and this is checked right after finish with no
        // further run of the loop.
        beauty.finish()
        assertFalse(field(camera, "capturing") as Boolean)
    }

    @Test
    fun defaultBeautySettingsAreSaved() {
        host.loggedIn(newAnchor("Amy").mobile)
        host.launch()
        val main = reachMain()
        // The default-settings screen is started straight from the main activity rather than
        // through a menu.
        host.start(android.content.Intent(main, BeautySettingDefaultActivity::class.java))
        val beauty = host.reach(BeautySettingDefaultActivity::class.java)
        beauty.findViewById<View>(R.id.rb_lightening).performClick()
        // Each radio button picks the setting its seek bar edits; progress 40 is expected to be
        // stored as 0.4f, and 90 as 0.9f.
        beauty.findViewById<SeekBar>(R.id.seek_bar_lighting).progress = 40
        beauty.findViewById<View>(R.id.rb_smoothness).performClick()
        beauty.findViewById<SeekBar>(R.id.seek_bar_smoothness).progress = 90
        // The settings are read back from UserDao right away, so each progress change must already
        // be saved, with no save button pressed.
        val saved = UserDao.loadBeautyDao()!!
        assertEquals(0.4f to 0.9f, saved.lightening to saved.smoothness)
    }

    // ---- helpers ----

    private fun reachMain(): MainActivity {
        // Each poll moves the virtual clock 100 ms, so any computation-scheduler timer that stands
        // before the main screen elapses while the test waits.
        assertTrue(host.runUntil { clock.advanceTimeBy(100, TimeUnit.MILLISECONDS); host.top is MainActivity })
        return host.top as MainActivity
    }

    /** [mobile] logged in, from the start to the live chat (tab 2). */
    private fun openAudience(mobile: String): LiveChatAudienceActivity {
        host.loggedIn(mobile)
        host.launch()
        reachMain().findViewById<View>(R.id.fl_main_speed_grab).performClick()
        return host.reach(LiveChatAudienceActivity::class.java)
    }

    /** [mobile] turns the live chat on from its broadcaster screen. */
    private fun goLive(mobile: String, expectLive: Boolean = true, before: () -> Unit = {}): LiveChatBroadcasterTiActivity {
        // The broadcaster screen is reached from the audience screen's iv_live_chat_open button.
        openAudience(mobile).findViewById<View>(R.id.iv_live_chat_open).performClick()
        val live = host.reach(LiveChatBroadcasterTiActivity::class.java)
        host.runUntil(0.5)
        // before runs once the broadcaster screen has settled and before the toggle, so any server
        // change made there is seen by the go-live request.
        before()
        live.findViewById<View>(R.id.cb_enable_live_chat).performClick()
        live.findViewById<View>(R.id.tv_confirm_delete).performClick()
        // With expectLive false the screen is returned at once, leaving the caller to wait for the
        // failure it expects.
        if (expectLive) assertTrue(host.runUntil { live.isStartLive() })
        return live
    }

    /** A new verified anchor, online. */
    private fun newAnchor(name: String): User = newUser(name, girl = true) { online = true }

    /** [user] on air: the server lists them and their engine publishes to their live channel. */
    private fun onAir(user: User) {
        synchronized(server.state()) { server.state().broadcasters.add(user.id) }
        // The app id and token are empty; this engine is not destroyed here but by tearDown.
        val engine = RtcEngine.create(host.app, "", null)
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        engine.enableVideo()
        val channel = engine.createRtcChannel(LiveRoutes.liveChannel(user.id))
        channel.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        // Joining with uid user.id is what lets seesVideo match the remote-video callback against
        // that user's id.
        channel.joinChannel("", "", user.id, ChannelMediaOptions())
        channel.publish()
    }

    /** Whether an audience joining [userId]'s live channel gets their video. */
    private fun seesVideo(userId: Int): Boolean {
        // decoding is read right after joinChannel and destroy with no wait, so only a decoding
        // state reported during those calls makes the result true.
        var decoding = false
        val engine = RtcEngine.create(host.app, "", null)
        engine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        val channel = engine.createRtcChannel(LiveRoutes.liveChannel(userId))
        channel.setRtcChannelEventHandler(object : IRtcChannelEventHandler() {
            override fun onRemoteVideoStateChanged(rtcChannel: RtcChannel?, uid: Int, state: Int, reason: Int, elapsed: Int) {
                if (uid == userId && state == Constants.REMOTE_VIDEO_STATE_DECODING) decoding = true
            }
        })
        // Joins with uid 0, which differs from every broadcaster id, so the check in the handler
        // only ever matches the broadcaster's stream.
        channel.joinChannel("", "", 0, ChannelMediaOptions())
        channel.destroy()
        return decoding
    }

    /**
     * Returns the user ids in the RTM channel LIVE_CHAT as seen by a temporary peer that joins it;
     * if getMembers fails or has not answered by the time leave is called, the list stays empty.
     */
    private fun liveChatMembers(): List<String> {
        val peer = RtmClient.createInstance(host.app, "", null)
        peer.login("peer-token", "live-chat-peer", null)
        val channel = peer.createChannel("LIVE_CHAT", null)
        channel.join(null)
        var members = listOf<String>()
        channel.getMembers(object : ResultCallback<List<RtmChannelMember>> {
            override fun onSuccess(result: List<RtmChannelMember>) { members = result.map { it.userId } }
            override fun onFailure(error: ErrorInfo?) {}
        })
        channel.leave(null)
        peer.logout(null)
        return members
    }


    /**
     * Reads a private field by reflection; getDeclaredField sees only fields declared on the
     * object's exact class, so a name declared on a superclass throws NoSuchFieldException.
     */
    private fun field(owner: Any, name: String): Any? =
        owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

    /**
     * Depth-first pre-order search from the window's decor view: the root is tested first, then
     * each child subtree in index order, and the first match is returned, or null if there is
     * none.
     */
    private fun findView(activity: Activity, match: (View) -> Boolean): View? {
        fun walk(view: View): View? {
            if (match(view)) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))?.let { return it }
            return null
        }
        return walk(activity.window.decorView)
    }
}
