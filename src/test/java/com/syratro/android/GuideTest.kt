/*
 * Tests the guide features that the server pushes at a user. These are a recall invite sent as an
 * RTM peer message, and GuideManager's periodic work: automatic calls, call offers in the mini
 * popup and private messages. The periodic tests replace RxJava's computation scheduler with one
 * TestScheduler, which is also handed to launchMain. Their ticks then fire only when a polling
 * loop moves that clock forward by a second per poll. tearDown logs out the RTM clients a test
 * made and turns the server switches off again.
 */
package com.syratro.android

import com.syratro.android.entity.guide.speechcraft.TextSpeechcraft
import com.syratro.android.entity.guide.speechcraft.bean.Bean
import com.syratro.android.host.Host
import com.syratro.android.manager.CallManager
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.call.VideoCallTiActivity
import com.syratro.android.ui.activity.video.GuideReCallVideoActivity
import com.syratro.android.ui.activity.wallet.recharge.RechargeActivity
import com.syratro.android.utils.translateJson
import com.tencent.imsdk.TIMClient
import io.agora.rtm.RemoteInvitation
import io.agora.rtm.RtmClient
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** The guide flows: the recall invite pushed over RTM and GuideManager's work on the 10-s ticks. */
@RunWith(RobolectricTestRunner::class)
class GuideTest {
    private val host = Host()
    private val server = Host.server
    /**
     * Virtual time that moves only on advanceTimeBy, so no tick fires unless a test asks for it.
     */
    private val clock = TestScheduler()
    /**
     * Each RtmClient made by client() is kept here so that tearDown can log it out.
     */
    private val clients = mutableListOf<RtmClient>()

    @After
    fun tearDown() {
        clients.forEach { it.logout(null) }
        // Both switches are turned off even for tests that never turned them on, because the
        // server outlives each test.
        server.setSetting("enabled_auto_call", false)
        server.setSetting("enabled_auto_private_message", false)
        host.closeAfterCalls()
    }

    @Test
    fun guideRecallInviteLeadsToThePaymentFunnel() {
        val man = newUser("Max")
        val girl = onlineAnchor()
        host.launchMain(man, clock)
        val pusher = client("guide-push")
        // Builds a type 8 message that names the woman and sends it from a separate RTM client to
        // the man's id as a string, so it arrives as a peer message.
        fun recall() = pusher.sendMessageToPeer(man.id.toString(), pusher.createMessage(
            """{"type":8,"body":{"user_id":${girl.id},"nick_name":"${girl.nick_name}","avatar":null},"id":"g1"}"""), null, null)

        recall()
        var invite = host.reach(GuideReCallVideoActivity::class.java)
        assertTrue("${girl.nick_name} wants to video chat with you" in host.visibleTexts(invite))
        host.tap("Hang up", invite)
        // Hanging up makes the server hold 3 under her id.
        assertTrue(host.runUntil { server.user(man.id).guide_hangups[girl.id] == 3 })
        assertTrue(invite.isFinishing)
        // Her IM client's conversation with him ends with a custom element whose data reads CALL.
        val log = TIMClient.get("KT_${girl.id}").getMessages("KT_${man.id}").last().customElem
        assertEquals("CALL", String(log.data))

        // answering ends the invite the same way, then offers VIP (the server's VIP threshold is on)
        synchronized(server.state()) { server.user(man.id).guide_hangups.clear() }
        // The record was cleared just above, so the next wait needs a fresh write of 3 and cannot
        // pass on the old value. The half second lets the first invite wind down before the second
        // push.
        host.runUntil(0.5)
        recall()
        invite = host.reach(GuideReCallVideoActivity::class.java)
        host.tap("Answer", invite)
        assertTrue(host.runUntil { server.user(man.id).guide_hangups[girl.id] == 3 })
        // Answering closes the invite back to MainActivity, which then shows the VIP offer.
        assertTrue(host.runUntil { host.top is MainActivity && "立即成为VIP\n开启与女神的亲密之旅" in host.visibleTexts() })
    }

    @Test
    fun manWithFewCoinsGetsAGuideCallHeCannotAnswer() {
        // From here on, every computation-scheduler timer in the app runs on clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        server.setSetting("enabled_auto_call", true)
        val man = newUser("Max") { balance = 50 }
        host.launchMain(man, clock)
        // Each poll moves the clock one second, so a 10-s tick fires after about ten polls, well
        // inside the 60-s limit.
        assertTrue(host.runUntil(60.0) { clock.advanceTimeBy(1, TimeUnit.SECONDS); host.top is VideoCallTiActivity })
        val call = host.top!!
        // The caller of his latest call record must be an anchor.
        val guide = server.user(lastCall(man).caller)
        assertTrue(guide.anchor)
        assertTrue(host.runUntil { "${guide.nick_name} wants to chat with you" in host.visibleTexts(call) })

        host.tap("Answer", call)
        // His 50 coins are below one minute of calling.
        assertTrue(host.runUntil { "Your balance is less than one minute of calling" in host.visibleTexts(call) })
        host.tap("Recharge", call)
        host.reach(RechargeActivity::class.java)
        // Leaving for recharge makes the server mark the call refused and leaves CallManager idle.
        assertTrue(host.runUntil { lastCall(man).status == "refused" })
        assertTrue(CallManager.isIdle)
    }

    @Test
    fun womanGetsAManToCallInTheMiniPopup() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val man = newUser("Max") { online = true }
        val girl = onlineAnchor()
        // This client is logged in under the man's id, so RTM call invitations addressed to him
        // reach the listener below.
        val peer = client(man.id.toString())
        var invitation: RemoteInvitation? = null
        peer.rtmCallManager.setEventListener(object : CallEvents() {
            override fun onRemoteInvitationReceived(remote: RemoteInvitation?) { invitation = remote }
        })
        host.launchMain(girl, clock)
        // Polls until the call button of the mini popup is shown.
        assertTrue(host.runUntil(60.0) { clock.advanceTimeBy(1, TimeUnit.SECONDS); host.top?.findViewById<android.view.View>(R.id.iv_call)?.isShown == true })
        assertTrue(man.nick_name in host.visibleTexts())

        host.top!!.findViewById<android.view.View>(R.id.iv_call).performClick()
        host.reach(VideoCallTiActivity::class.java)
        assertTrue(host.runUntil { invitation != null })
        // The call record names her as the caller, with type 1.
        assertEquals(girl.id to 1, lastCall(man).caller to lastCall(man).type)
    }

    @Test
    fun guidePrivateMessagesGoToWomenWhoAreNoFriends() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        server.setSetting("enabled_auto_private_message", true)
        val man = newUser("Max")
        onlineAnchor()
        host.launchMain(man, clock)
        // Polls with the clock moving until at least one guide message has been stored for him.
        assertTrue(host.runUntil(60.0) { clock.advanceTimeBy(1, TimeUnit.SECONDS); server.user(man.id).guide_pms.isNotEmpty() })
        // each a text card of the speechcraft files that the content host serves (the seed's)
        val served = listOf("Hi, are you there?", "Nice to meet you", "What do you like to do at weekends?", "Have you seen a good film lately?")
        val sent = server.user(man.id).guide_pms
        // Each stored value is parsed into a Bean and turned into a speechcraft card. That card
        // must be a text card whose line is one of the served ones.
        assertTrue(sent.values.all { val card = it.translateJson(Bean::class.java).toSpeechcraft(); card is TextSpeechcraft && card.bean.text in served })
        // The keys are the recipients' ids.
        assertTrue(sent.keys.all { server.user(it).isGirl })
    }

    // ---- helpers ----

    private fun client(uid: String): RtmClient = RtmClient.createInstance(host.app, "", null).also {
        // Logs in under uid with a placeholder token and records the client for logout.
        it.login("token", uid, null)
        clients += it
    }

    /**
     * A no-op implementation of all ten callbacks, so a test overrides only the one it watches.
     */
    private open class CallEvents : io.agora.rtm.RtmCallEventListener {
        override fun onRemoteInvitationReceived(remote: RemoteInvitation?) {}
        override fun onRemoteInvitationCanceled(remote: RemoteInvitation?) {}
        override fun onRemoteInvitationAccepted(remote: RemoteInvitation?) {}
        override fun onRemoteInvitationRefused(remote: RemoteInvitation?) {}
        override fun onRemoteInvitationFailure(remote: RemoteInvitation?, code: Int) {}
        override fun onLocalInvitationReceivedByPeer(local: io.agora.rtm.LocalInvitation?) {}
        override fun onLocalInvitationAccepted(local: io.agora.rtm.LocalInvitation?, response: String?) {}
        override fun onLocalInvitationRefused(local: io.agora.rtm.LocalInvitation?, response: String?) {}
        override fun onLocalInvitationCanceled(local: io.agora.rtm.LocalInvitation?) {}
        override fun onLocalInvitationFailure(local: io.agora.rtm.LocalInvitation?, code: Int) {}
    }
}
