/*
 * Robolectric tests that drive whole call flows of the app against the server held by Host.server
 * and a scripted other side. Peer logs a second RTM client in as the anchor, records invitation
 * events, and can join the RTC channel to watch the man's audio and video states. Each test
 * creates users, opens a person centre or waits for an incoming call, taps through the call
 * screens, then asserts with host.runUntil on server call status, balances, visible texts or
 * toasts. Tests that need timers route RxJava's computation scheduler to the TestScheduler clock
 * and step it with host.advance. tearDown logs out every peer, and closeAfterCalls resets the
 * shared hooks and call state between tests.
 */
package com.syratro.android

import android.app.Activity
import android.app.Notification
import android.view.View
import com.syratro.android.agora.rtc.RtcEngineManager
import com.syratro.android.host.Host
import com.syratro.android.manager.CallManager
import com.syratro.android.manager.NotificationManager
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.call.AudioCallActivity
import com.syratro.android.ui.activity.call.CallActivity
import com.syratro.android.ui.activity.call.VideoCallTiActivity
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.popup.GiftPopup
import com.syratro.backend.Call
import com.syratro.backend.User
import com.tencent.imsdk.TIMClient
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtm.LocalInvitation
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.RtmCallEventListener
import io.agora.rtm.RtmClient
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CallTest {
    private val host = Host()
    private val server = Host.server
    /**
     * Drives the app's timers only where a test installs it as RxJava's computation scheduler or
     * launchMain advances it by 100 ms per check.
     */
    private val clock = TestScheduler()
    /**
     * Filled by each Peer's init, so tearDown can log out every RTM client a test made.
     */
    private val peers = mutableListOf<Peer>()

    @After
    fun tearDown() {
        peers.forEach { it.rtm.logout(null) }
        host.closeAfterCalls()
    }

    @Test
    fun manPlacesATrialVideoCallThatTheAnchorAnswers() {
        val girl = onlineAnchor()
        val man = newUser("Ben") { trial_calls = 1 }
        val peer = Peer(girl)
        val person = personCenter(man, girl)
        // an anchor's price: the caller pays; a man with a free trial call makes it a trial call
        assertEquals(listOf("对方付费", "对方付费"), host.openCallPopup(person).filter { it == "对方付费" })
        host.tap("Video call")

        val call = host.reach(VideoCallTiActivity::class.java)
        // Waits for the peer's RTM listener to receive the invitation before the ringing text is
        // read.
        assertTrue(host.runUntil { peer.invitation != null })
        assertTrue("Calling ${girl.nick_name}..." in host.visibleTexts(call))
        // The server records type 3 for this trial video call; the paid voice call below records
        // 2.
        assertEquals(3, lastCall(man).type)
        assertTrue(host.runUntil { lastCall(man).status == "received" })

        peer.answer()
        assertTrue(host.runUntil { lastCall(man).status == "accepted" })
        peer.join(lastCall(man).channel)
        assertTrue(host.runUntil { "In a video call with ${girl.nick_name}" in host.visibleTexts(call) })
        // The trial is used up once the call connects, before any hang-up: trial_calls drops from
        // 1 to 0.
        assertEquals(0, server.user(man.id).trial_calls)

        host.tap("Hang up", call)
        assertTrue(host.runUntil { call.isFinishing })
        assertEquals("ended", lastCall(man).status)
        // Hanging up must also bring CallManager back to idle, not only finish the screen.
        assertTrue(CallManager.isIdle)
        // the caller's call log reaches the anchor's IM
        val log = TIMClient.get("KT_${girl.id}").getMessages("KT_${man.id}").last().customElem
        // The log is a custom IM message whose data bytes read "CALL".
        assertEquals("CALL", String(log.data))
    }

    @Test
    fun unansweredVoiceCallRingsOutAfterOneMinute() {
        // Computation-scheduler timers now wait for clock, so the one-minute ring-out is stepped
        // with host.advance instead of real time.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val girl = onlineAnchor()
        val man = newUser("Ben") { balance = 500 }
        val peer = Peer(girl)
        val person = personCenter(man, girl)
        host.openCallPopup(person)
        host.tap("Voice call")
        val call = host.reach(AudioCallActivity::class.java)
        assertTrue(host.runUntil { peer.invitation != null })
        assertTrue("Inviting ${girl.nick_name} to a voice chat…" in host.visibleTexts(call))
        assertEquals(2, lastCall(man).type)

        // Half the minute: the countdown shows while the invitation is still live.
        host.advance(clock, 30, TimeUnit.SECONDS)
        assertTrue(host.runUntil { "No answer, hanging up in 29 s" in host.visibleTexts(call) })
        // The second half ends the ringing: the peer gets a cancel and the server marks the call
        // canceled.
        host.advance(clock, 30, TimeUnit.SECONDS)
        assertTrue(host.runUntil { peer.events.contains("canceled") })
        assertTrue(host.runUntil { lastCall(man).status == "canceled" })
        // An unanswered call costs nothing, so the balance stays at 500.
        assertEquals(500, server.user(man.id).balance)
    }

    @Test
    fun anchorDeclinesAVoiceCall() {
        val girl = onlineAnchor()
        val man = newUser("Ben") { balance = 500 }
        val peer = Peer(girl)
        val call = ringing(man, girl, peer, "Voice call")
        // The response text set on the invitation before refusing is what the caller's app shows
        // as a toast.
        peer.invitation!!.response = "Busy right now"
        peer.rtm.rtmCallManager.refuseRemoteInvitation(peer.invitation, null)
        assertTrue(host.runUntil { host.toasted("Busy right now") })
        assertTrue(host.runUntil { lastCall(man).status == "refused" })
        assertTrue(host.runUntil { call.isFinishing })
        val log = TIMClient.get("KT_${girl.id}").getMessages("KT_${man.id}").last().customElem
        // A declined call still sends the caller's log, with the description "Declined".
        assertEquals("Declined", log.description)

        // his next call, to another anchor who answers, is not taken up by the declined call's screen
        val next = onlineAnchor()
        val nextPeer = Peer(next)
        // launch = false reuses the running app instead of logging in and starting MainActivity
        // again.
        host.openCallPopup(personCenter(man, next, launch = false))
        host.tap("Voice call")
        assertTrue(host.runUntil { nextPeer.invitation != null })
        nextPeer.answer()
        assertTrue(host.runUntil { lastCall(man).status == "accepted" })
        // Lets the app run on after the answer, so a late toast from the old screen would have
        // time to appear.
        host.runUntil(1.0)
        assertFalse(host.toasted("the call has ended"))
    }

    @Test
    fun callerWithoutCoinsMeetsTheNoFundsPopup() {
        val girl = onlineAnchor()
        val man = newUser("Ben") { balance = 40 }
        val peer = Peer(girl)
        val person = personCenter(man, girl)
        host.openCallPopup(person)
        host.tap("Video call")
        assertTrue(host.runUntil { "您的余额不足了" in host.visibleTexts(person) })
        assertTrue(host.toasted("insufficient balance"))
        // No invitation is sent and no call is recorded, so the funds check comes before the call
        // request.
        assertNull(peer.invitation)
        // Server state is read under its own monitor, as lastCall and Peer.call do.
        assertTrue(synchronized(server.state()) { server.state().calls.none { it.caller == man.id } })
        assertTrue(CallManager.isIdle)
    }

    @Test
    fun sameGenderAndBusyChecks() {
        // Both users are created without girl = true, so the same-gender rule applies.
        val other = newUser("Ben")
        val man = newUser("Ben") { balance = 500 }
        val person = personCenter(man, other)
        person.findViewById<View>(R.id.iv_center_conversation).performClick()
        assertTrue(host.toasted("Sorry, you cannot video call users of the same gender"))
        assertTrue("Video call" !in host.visibleTexts(person))

        // a call already ringing: a second one is turned down before any request
        val girl = onlineAnchor()
        // The anchor only needs an RTM login so that the call can ring.
        Peer(girl)
        person.finish()
        val girlPage = personCenter(man, girl, launch = false)
        host.openCallPopup(girlPage)
        host.tap("Video call")
        host.reach(VideoCallTiActivity::class.java)
        // The call count before the second attempt, to show that the attempt adds none.
        val calls = synchronized(server.state()) { server.state().calls.size }
        // A direct second call while the first one rings is turned down with a toast and leaves
        // the server's call list as it was.
        CallManager.call(girlPage, girl.id, CallManager.CallType.AUDIO)
        assertTrue(host.toasted("Call ended"))
        assertEquals(calls, synchronized(server.state()) { server.state().calls.size })
    }

    @Test
    fun manAnswersAnAnchorsCallAndSheHangsUp() {
        val girl = onlineAnchor()
        val man = newUser("Ben") { balance = 250 }
        val peer = Peer(girl)
        // The man's app must be online on RTM before her invitation can reach him.
        launchOnlineTo(peer, man)

        // he allowed camera and microphone on an earlier call
        shadowOf(host.app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO)
        // Type 1 is sent with isVideo true, since 1 % 2 == 1.
        peer.call(man, 1)
        val call = host.reach(VideoCallTiActivity::class.java)
        assertTrue(host.runUntil { "${girl.nick_name} wants to chat with you" in host.visibleTexts(call) })
        // She placed the call, so lastCall is looked up by her id.
        assertEquals("received", lastCall(girl).status)
        // another anchor calling meanwhile is turned down as busy; the ringing call stays
        val other = Peer(onlineAnchor())
        other.call(man, 1)
        // The second invitation is refused while the first screen stays up and is answered next.
        assertTrue(host.runUntil { other.events.contains("refused") })

        host.tap("Answer", call)
        assertTrue(host.runUntil { peer.events.contains("accepted") })
        assertTrue(host.runUntil { lastCall(girl).status == "accepted" })
        peer.join(lastCall(girl).channel)
        assertTrue(host.runUntil { "In a video call with ${girl.nick_name}" in host.visibleTexts(call) })
        // the first minute is paid at once, to the anchor
        assertEquals(150, server.user(man.id).balance)
        assertEquals(100, server.user(girl.id).withdraw_balance)

        // Her leaving the channel is enough to end the call on the server and close his screen.
        peer.engine!!.leaveChannel()
        assertTrue(host.runUntil { lastCall(girl).status == "ended" })
        assertTrue(host.runUntil { call.isFinishing })
        // only the caller writes the call log
        assertTrue(TIMClient.get("KT_${girl.id}").getMessages("KT_${man.id}").isEmpty())
    }

    @Test
    fun manRefusesACallAndCannotAnswerWithoutCoins() {
        val girl = onlineAnchor()
        val man = newUser("Ben") { balance = 30 }
        val peer = Peer(girl)
        launchOnlineTo(peer, man)

        peer.call(man, 2)
        // A var, because the second incoming call opens a new screen that replaces this one.
        var call: Activity = host.reach(AudioCallActivity::class.java)
        assertTrue(host.runUntil { "${girl.nick_name} invites you to a voice chat" in host.visibleTexts(call) })
        // Cancel on an incoming call refuses the invitation, which the peer records as "refused".
        host.tap("Cancel", call)
        assertTrue(host.runUntil { peer.events.contains("refused") })
        assertTrue(host.runUntil { lastCall(girl).status == "refused" })

        // 30 coins don't cover her 50 a minute: answering shows the no-funds popup and ends the call
        assertTrue(host.runUntil { call.isFinishing })
        // Sent only once the first screen is finishing, so host.top can be told apart from it.
        peer.call(man, 2)
        assertTrue(host.runUntil { host.top is AudioCallActivity && host.top != call })
        call = host.top!!
        host.tap("Accept", call)
        assertTrue(host.runUntil { "您的余额不足了" in host.visibleTexts(call) })
        // The peer never got an accepted event, so the funds check comes before the invitation is
        // accepted.
        assertTrue(peer.events.count { it == "accepted" } == 0)
    }

    @Test
    fun inCallControlsOfAVideoCall() {
        val girl = onlineAnchor()
        val man = newUser("Ben") { balance = 1000 }
        val peer = Peer(girl)
        val call = connectedVideoCall(man, girl, peer)

        // mute: the peer stops hearing him
        call.findViewById<View>(R.id.cb_speakphone_mute).performClick()
        // The peer's RTC handler stores states by remote uid, so man.id is the key for his stream.
        assertEquals(Constants.REMOTE_AUDIO_STATE_STOPPED, peer.audio[man.id])
        // privacy: a man hides his own camera
        host.tap("Hide me", call)
        assertTrue("Show me" in host.visibleTexts(call))
        // Hiding the camera stops his video at the peer, and showing it again brings decoding
        // back.
        assertEquals(Constants.REMOTE_VIDEO_STATE_STOPPED, peer.video[man.id])
        host.tap("Show me", call)
        assertEquals(Constants.REMOTE_VIDEO_STATE_DECODING, peer.video[man.id])
        // window swap: the local preview goes to the big frame
        val big = call.findViewById<android.view.ViewGroup>(R.id.fl_surface_view_other)
        val small = call.findViewById<android.view.ViewGroup>(R.id.fl_surface_view_mine)
        val local = small.getChildAt(0)
        small.performClick()
        // The same view now sits in the big frame, so the swap moves the preview rather than
        // creating a new one.
        assertTrue(local.parent == big)
        call.findViewById<View>(R.id.iv_camera_flip).performClick()
        // the gift box over the call
        host.tap("Gift", call)
        // The gift popup is searched for anywhere under the decor view, through the views helper.
        assertTrue(host.runUntil { views(call.window.decorView).any { it is GiftPopup } })

        // the float window, with the overlay permission
        shadowOf(host.app).grantPermissions(android.Manifest.permission.SYSTEM_ALERT_WINDOW)
        // From API 23 the overlay permission is read through Settings.canDrawOverlays, so the
        // shadow must report true as well as the permission being granted.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        host.tap("Minimize", call)
        assertTrue(host.runUntil { (call as CallActivity).inFloatWindow })
    }

    @Test
    fun voiceCallMenuMutesTheMicrophone() {
        val girl = onlineAnchor()
        val man = newUser("Ben") { balance = 1000 }
        val peer = Peer(girl)
        val call = ringing(man, girl, peer, "Voice call")
        peer.answer()
        assertTrue(host.runUntil { lastCall(man).status == "accepted" })
        peer.join(lastCall(man).channel)
        assertTrue(host.runUntil { "In a voice call with ${girl.nick_name}" in host.visibleTexts(call) })
        // Before the mute the peer decodes his audio, so the next check shows a change.
        assertEquals(Constants.REMOTE_AUDIO_STATE_DECODING, peer.audio[man.id])

        // Mute sits in the More menu of the voice screen, which has to be opened first.
        host.tap("More", call)
        host.tap("Mute", call)
        assertEquals(Constants.REMOTE_AUDIO_STATE_STOPPED, peer.audio[man.id])
        host.tap("Speaker", call)
        host.tap("Hang up", call)
        assertTrue(host.runUntil { lastCall(man).status == "ended" })
    }

    @Test
    fun tokenRefreshPaysEachMinuteAndEndsWhenCoinsRunOut() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val girl = onlineAnchor()
        val man = newUser("Ben") { balance = 250 }
        val peer = Peer(girl)
        val call = connectedVideoCall(man, girl, peer)
        // connectedVideoCall has already paid the first minute: 250 − 100 = 150.
        assertEquals(150, server.user(man.id).balance)

        host.advance(clock, 60, TimeUnit.SECONDS)
        // One minute on, the next minute is paid: 150 − 100 = 50.
        assertTrue(host.runUntil { server.user(man.id).balance == 50 })
        // less than a minute left: the recharge prompt, the call goes on
        assertTrue(host.runUntil { "Insufficient balance" in host.visibleTexts(call) })
        assertEquals("accepted", lastCall(man).status)

        // At 50 coins the next minute can't be paid, so the call ends without a charge: the
        // balance stays 50 and the anchor holds 200, two minutes at 100.
        host.advance(clock, 60, TimeUnit.SECONDS)
        assertTrue(host.runUntil { lastCall(man).status == "ended" })
        // The popup shows on the person centre under the call, which page() finds.
        assertTrue(host.runUntil { "您的余额不足了" in host.visibleTexts(page()) })
        assertEquals(50, server.user(man.id).balance)
        assertEquals(200, server.user(girl.id).withdraw_balance)
    }

    @Test
    fun trialCallEndsAfterItsMinute() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val girl = onlineAnchor()
        val man = newUser("Ben") { trial_calls = 1 }
        val peer = Peer(girl)
        val call = connectedVideoCall(man, girl, peer)
        // triggerActions runs timers that are already due on each check without moving the clock,
        // so the countdown text can appear.
        assertTrue(host.runUntil { clock.triggerActions(); host.visibleTexts(call).any { it.startsWith("Free trial ends in") } })

        // half-way the renewal tells that the free call is used up; the trial goes on to its minute
        host.advance(clock, 30, TimeUnit.SECONDS)
        // The half-minute renewal reports the used-up trial as a toast and as popup text on the
        // page below, yet the call stays accepted.
        assertTrue(host.runUntil { host.toasted("the free call is used up") })
        assertTrue("免费通话次数已用完" in host.visibleTexts(page()))
        assertEquals("accepted", lastCall(man).status)
        host.advance(clock, 30, TimeUnit.SECONDS)
        assertTrue(host.runUntil { lastCall(man).status == "ended" })
        // The trial's own minute ends the call, so its recorded duration is exactly 60 seconds.
        assertEquals(60L, lastCall(man).duration)
    }

    @Test
    fun antiPornBlockPushEndsTheCall() {
        val girl = onlineAnchor()
        val man = newUser("Ben") { balance = 1000 }
        val call = connectedVideoCall(man, girl, Peer(girl))
        // A third RTM client logs in, sends the violation push as a peer message to the man's uid,
        // then logs out.
        val pusher = RtmClient.createInstance(host.app, "", null)
        pusher.login("push-token", "push-server", null)
        pusher.sendMessageToPeer(man.id.toString(), pusher.createMessage(
            """{"type":13,"body":{"content":"Nudity is not allowed"},"id":"b1"}"""), null, null)
        pusher.logout(null)
        assertTrue(host.runUntil { host.visibleTexts(call).containsAll(listOf("Violation notice", "Nudity is not allowed")) })
        // The call ends only after OK is tapped on the notice.
        host.tap("OK", call)
        assertTrue(host.runUntil { lastCall(man).status == "ended" })
        assertTrue(host.runUntil { call.isFinishing })
    }

    @Test
    fun callInTheBackgroundRingsAsANotificationThatOpensTheCall() {
        val girl = onlineAnchor()
        val man = newUser("Ben") { balance = 250 }
        val peer = Peer(girl)
        launchOnlineTo(peer, man)
        // he leaves the app: Android stops its screens
        host.controllers.filter { !it.get().isDestroyed }.forEach { it.pause().stop() }

        peer.call(man, 1)
        val notifications = shadowOf(host.app.getSystemService(android.app.NotificationManager::class.java))
        // Only notifications on the call channel count, so other notifications can't satisfy the
        // wait.
        fun ringing() = notifications.allNotifications.filter { it.channelId == NotificationManager.CHANNEL_CALL.channel!!.id }
        // runInBackground throws away started activities, so a call screen the app asks for in the
        // background never opens and only the notification remains.
        assertTrue(runInBackground { ringing().isNotEmpty() })
        // single() also asserts that exactly one ringing notification is shown.
        val shown = ringing().single()
        assertEquals(girl.nick_name, shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Invites you to a Video chat", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("received", lastCall(girl).status)

        // his tap brings the app back, and the call screen opens over it
        shown.contentIntent.send()
        val call = host.reach(VideoCallTiActivity::class.java)
        assertTrue(host.runUntil { "${girl.nick_name} wants to chat with you" in host.visibleTexts(call) })
        // Once the call screen is up, the ringing notification is gone.
        assertTrue(ringing().isEmpty())
        host.tap("Answer", call)
        assertTrue(host.runUntil { lastCall(girl).status == "accepted" })
    }

    // ---- helpers ----

    /** [me] logged in, the main screen up, then [other]'s person centre (as the home list opens it). */
    private fun personCenter(me: User, other: User, launch: Boolean = true): PersonCenterActivity {
        // With launch = false the running app is reused, and host.top serves as the starting
        // context.
        if (launch) host.launchMain(me, clock)
        PersonCenterActivity.actionPersonCenter(host.top!!, other.id)
        val page = host.reach(PersonCenterActivity::class.java)
        // Waits until the profile has loaded and shows the other user's nickname.
        assertTrue(host.runUntil { other.nick_name in host.visibleTexts(page) })
        return page
    }

    /** [man] logged in and the app started, his phone online to [peer] (so that her calls reach him). */
    private fun launchOnlineTo(peer: Peer, man: User) {
        host.launchMain(man, clock)
        // isPeerOnline is asked again on each check until the man's login reaches RTM.
        assertTrue(host.runUntil { peer.rtm.isPeerOnline(man) })
    }

    /** [man] calls [girl] from her page with [kind] ("Voice call" or "Video call"); the call screen once her app rings. */
    private fun ringing(man: User, girl: User, peer: Peer, kind: String): Activity {
        host.openCallPopup(personCenter(man, girl))
        host.tap(kind)
        // Any kind other than "Video call" is treated as a voice call and expects
        // AudioCallActivity.
        val call = host.reach(if (kind == "Video call") VideoCallTiActivity::class.java else AudioCallActivity::class.java)
        assertTrue(host.runUntil { peer.invitation != null })
        return call
    }

    /** [man] calls [girl] from her page, she answers and joins the channel. */
    private fun connectedVideoCall(man: User, girl: User, peer: Peer): Activity {
        val call = ringing(man, girl, peer, "Video call")
        peer.answer()
        assertTrue(host.runUntil { lastCall(man).status == "accepted" })
        peer.join(lastCall(man).channel)
        // Connected means the in-call text is visible, not only that the status is accepted.
        assertTrue(host.runUntil { "In a video call with ${girl.nick_name}" in host.visibleTexts(call) })
        return call
    }

    /** The person centre the call was placed from (the screen under the call). */
    private fun page() = host.controllers.map { it.get() }.last { it is PersonCenterActivity }

    /** Lets the app run in the background until [until] holds; Android (10 and on) starts no screen it asks for there. */
    private fun runInBackground(until: () -> Boolean): Boolean {
        // At most 500 rounds, each moving the main looper by 20 ms and sleeping 20 ms of real
        // time; returns false if until never held.
        repeat(500) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            // Pops every activity start the app asked for, so none is carried out, as Android does
            // for starts from the background.
            while (shadowOf(host.app).nextStartedActivity != null) continue
            if (until()) return true
            // Real time passes as well, so work done off the main looper can arrive before the
            // next check.
            Thread.sleep(20)
        }
        return false
    }

    /**
     * Depth-first list of the view and all its descendants, with the view itself first.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())


    private fun RtmClient.isPeerOnline(user: User): Boolean {
        var online = false
        queryPeersOnlineStatus(setOf(user.id.toString()), object : io.agora.rtm.ResultCallback<Map<String, Boolean>> {
            override fun onSuccess(result: Map<String, Boolean>) { online = result[user.id.toString()] == true }
            override fun onFailure(error: io.agora.rtm.ErrorInfo?) {}
        })
        // online is read as soon as the query returns, so it is true only if the callback has run
        // by then; callers repeat the query inside runUntil.
        return online
    }

    /** The other side of a call: [user]'s app as far as RTM and RTC go. */
    private inner class Peer(val user: User) : RtmCallEventListener {
        val rtm: RtmClient = RtmClient.createInstance(host.app, "", null)
        var invitation: RemoteInvitation? = null
        val events = mutableListOf<String>()
        var engine: RtcEngine? = null
        val audio = HashMap<Int, Int>()
        val video = HashMap<Int, Int>()

        init {
            // Logs in with the user's id as the RTM uid, which is how the app addresses her.
            rtm.login("peer-token", user.id.toString(), null)
            rtm.rtmCallManager.setEventListener(this)
            peers += this
        }

        /**
         * Accepts the last invitation received; if none has arrived yet, it passes null.
         */
        fun answer() = rtm.rtmCallManager.acceptRemoteInvitation(invitation, null)

        /** Calls [to] as the peer's app does: call/v2/local/send (recorded by the server), then the RTM invitation. */
        fun call(to: User, type: Int) {
            // Changed under the state's monitor, like the other accesses to server.state() here.
            synchronized(server.state()) { Call.open(server.state(), user, server.user(to.id), type) }
            val invitation = rtm.rtmCallManager.createLocalInvitation(to.id.toString())
            // isVideo comes from the type: 1 gives true and 2 gives false.
            invitation.content = """{"isVideo":${type % 2 == 1},"userName":"${user.nick_name}","userId":${user.id}, "isExp": false}"""
            rtm.rtmCallManager.sendLocalInvitation(invitation, null)
        }

        fun join(channel: String) {
            engine = RtcEngine.create(host.app, "", object : IRtcEngineEventHandler() {
                override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) { audio[uid] = state }
                override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) { video[uid] = state }
            }).apply {
                setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
                setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
                enableVideo()
                // Joins under her own id as uid, as a broadcaster with video enabled.
                joinChannel("token", channel, "", user.id)
            }
        }

        /**
         * Keeps the latest invitation for answer() and for the refuse calls, and records
         * "received".
         */
        override fun onRemoteInvitationReceived(remote: RemoteInvitation?) { invitation = remote; events += "received" }
        override fun onRemoteInvitationCanceled(remote: RemoteInvitation?) { events += "canceled" }
        override fun onRemoteInvitationAccepted(remote: RemoteInvitation?) {}
        override fun onRemoteInvitationRefused(remote: RemoteInvitation?) {}
        override fun onRemoteInvitationFailure(remote: RemoteInvitation?, code: Int) {}
        override fun onLocalInvitationReceivedByPeer(local: LocalInvitation?) {}
        /**
         * The outcomes of her own invitations are what the tests read: "accepted" or "refused"
         * when the app answers her call.
         */
        override fun onLocalInvitationAccepted(local: LocalInvitation?, response: String?) { events += "accepted" }
        override fun onLocalInvitationRefused(local: LocalInvitation?, response: String?) { events += "refused" }
        override fun onLocalInvitationCanceled(local: LocalInvitation?) {}
        override fun onLocalInvitationFailure(local: LocalInvitation?, code: Int) {}
    }
}

/** A verified anchor, online. */
internal fun onlineAnchor(): User = newUser("Amy", girl = true) { online = true }

/** The last call [user] placed or received, as the server holds it. */
internal fun lastCall(user: User): Call = synchronized(Host.server.state()) {
    // The newest matching entry by list order; with no match, last throws NoSuchElementException.
    Host.server.state().calls.last { it.caller == user.id || it.callee == user.id }
}

/** Taps the call button of the person centre; the call-type popup's texts once its prices load. */
internal fun Host.openCallPopup(page: PersonCenterActivity): List<String> {
    page.findViewById<View>(R.id.iv_center_conversation).performClick()
    // Waits until "Video call" shows together with one of its three price texts.
    assertTrue(runUntil { visibleTexts(page).let { "Video call" in it && ("对方付费" in it || "限时免费" in it || it.any { t -> t.endsWith("金币/分钟") }) } })
    return visibleTexts(page)
}

/** [me] logged in and the app started, on the main screen; [clock] runs the app's timers. */
internal fun Host.launchMain(me: User, clock: TestScheduler) {
    loggedIn(me.mobile)
    launch()
    // The clock moves 100 ms on each check, so start-up timers tied to it can run and bring up
    // MainActivity.
    assertTrue(runUntil { clock.advanceTimeBy(100, TimeUnit.MILLISECONDS); top is MainActivity })
}

/** Closes the app, then ends what its calls leave in the process: the RxJava scheduler hooks, the call state, the RTC engine. */
internal fun Host.closeAfterCalls() {
    try {
        close()
    } finally {
        // Inside finally, so the hooks, the call state and the RTC engine are reset even when
        // close throws.
        RxJavaPlugins.reset()
        CallManager.release()
        RtcEngineManager.instance.destroy()
    }
}
