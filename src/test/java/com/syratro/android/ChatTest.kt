/*
 * Runs private-chat screens under Robolectric against the server from Host.server and the peers'
 * own IM clients. Each test creates accounts with newUser and usually has the peer's TIMClient
 * speak first so a conversation exists. It then opens that conversation from the main screen
 * through openChatOf. Messages go through the real input layout and the 发送 button. Results are
 * checked on screen (visible texts, popups, toasts), at the peer through received, and in the
 * users' server-side fields such as balance, withdraw_balance and contacts_bought.
 */
package com.syratro.android

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import com.syratro.android.host.Host
import com.syratro.android.ui.activity.chat.ChatActivity
import com.syratro.android.ui.activity.mine.ComplaintActivity
import com.syratro.android.ui.activity.mine.VipCenterActivity
import com.syratro.backend.User
import com.tencent.imsdk.TIMClient
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.zhihu.matisse.Matisse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A private chat on the IM stand-in: history, sending with its rules and gates, custom messages, remark, contacts. */
@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * A new Host for each test, since JUnit builds a fresh instance per test method; it is closed
     * in tearDown.
     */
    private val host = Host()
    /**
     * Read from Host's class rather than from the instance, so every test shares one server and
     * its state; tests keep their data apart with fresh users and id-tagged texts.
     */
    private val server = Host.server

    @After
    fun tearDown() {
        host.close()
        // Two tests switch the VIP threshold off on the shared server, so it is set back to true
        // after every test.
        server.setSetting("enabled_vip_threshold", true)
    }

    @Test
    fun vipManPaysForMessagesToAPeerWhoChargesAfterOneConfirmADay() {
        val me = newUser("Ben") { balance = 100 }
        val mia = newUser("Mia C", girl = true) { pm_charge_enabled = 1 }
        server.setVip(me.id, 1, 30)
        // The peer's IM client is kept so its received list can show what actually reached Mia.
        val (peer, chat) = chatAfter(me, mia, "Hello there")
        assertTrue(host.visibleTexts(chat).contains("Hello there"))

        send(chat, "first one")
        assertTrue(host.runUntil { "first one" in peer.received(me) })
        assertEquals(100, me.balance)

        send(chat, "second one")
        val ask = "This user charges for private messages: 10 gold per message"
        assertTrue(host.runUntil { ask in host.visibleTexts() })
        host.tap("Cancel")
        assertFalse("second one" in peer.received(me))
        // After Cancel the text has to be sent again for the confirm to appear a second time.
        send(chat, "second one")
        assertTrue(host.runUntil { ask in host.visibleTexts() })
        host.tap("OK")
        assertTrue(host.runUntil { "second one" in peer.received(me) })
        assertEquals(90 to 10, me.balance to mia.withdraw_balance)

        send(chat, "third one")
        assertTrue(host.runUntil { "third one" in peer.received(me) })
        assertFalse(ask in host.visibleTexts())
        assertEquals(80, me.balance)
        assertTrue(host.visibleTexts(chat).containsAll(listOf("first one", "second one", "third one")))
        // each send also made the peer an IM friend
        assertTrue(TIMClient.current().getRemark("KT_${mia.id}") != null)
    }

    @Test
    fun manWhoIsNotVipMeetsTheVipGateForTextVoicePhotoAndCamera() {
        val me = newUser("Cal")
        val mia = newUser("Mia G", girl = true)
        val (peer, chat) = chatAfter(me, mia, "Hi Cal")

        send(chat, "can we talk")
        assertTrue(host.runUntil { "This user only replies to VIPs. Become a VIP to chat" in host.visibleTexts() })
        // Each pair is an action label in the chat's more-input panel and the gate text that
        // tapping it must show.
        for ((action, gate) in listOf("语音" to "Become a VIP to send voice messages", "图片" to "Become a VIP to send pictures",
            "拍摄" to "Become a VIP to take photos")) {
            host.tap(action, chat)
            assertTrue(host.runUntil { gate in host.visibleTexts() })
        }
        // Waits half a second so any late send would have landed. Then the app's current IM
        // conversation KT_<id> must hold only Mia's greeting, so none of the four attempts reached
        // the IM.
        host.runUntil(0.5)
        assertEquals(listOf("Hi Cal"), TIMClient.current().getMessages("KT_${mia.id}").map { it.textElem?.text })
    }

    @Test
    fun vipManSendsVoicePhotoAndCameraAndAGirlVoiceButNoPhoto() {
        val me = newUser("Dan")
        val mia = newUser("Mia V", girl = true)
        server.setVip(me.id, 1, 30)
        val (peer, chat) = chatAfter(me, mia, "Show me")
        // For a VIP, the voice and camera actions send at once and show up at the peer as "[语音]
        // 1\"" and "[图片]".
        host.tap("语音", chat)
        host.tap("拍摄", chat)
        // The gallery action starts an activity for a result. The test takes that request and
        // answers it itself with one file path.
        host.viewWithText(chat, "图片")!!.performClick()
        val pick = shadowOf(chat).nextStartedActivityForResult
        shadowOf(host.app).nextStartedActivity // the gallery's own screen is played here: one photo chosen
        // An 8-byte file in the cache dir is enough, because only the path is compared at the
        // peer.
        val photo = java.io.File(host.app.cacheDir, "pick.jpg").apply { writeBytes(ByteArray(8)) }.path
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, arrayListOf(photo)))
        // Three messages are expected, in order: voice, camera picture, gallery picture. The last
        // image's path must equal the chosen file.
        assertTrue(host.runUntil { peer.received(me).size == 3 })
        assertEquals(listOf("[语音] 1\"", "[图片]", "[图片]"), peer.received(me))
        assertEquals(photo, peer.getMessages("KT_${me.id}").last().imageElem.path)

        // a girl may send voice but no photo
        host.close()
        val girlHost = Host()
        val her = newUser("Eve V", girl = true)
        // Fin gets no setVip. The gate on her pictures depends on her own status, not his.
        val man = imOf(newUser("Fin V"))
        man.say(her, "Hey Eve")
        val herChat = girlHost.openChatOf(her, "Fin V")
        girlHost.tap("语音", herChat)
        girlHost.tap("图片", herChat)
        assertTrue(girlHost.runUntil { "Become a VIP to send pictures" in girlHost.visibleTexts() })
        // Only the voice message arrived; the picture attempt showed the VIP prompt instead.
        assertEquals(listOf("[语音] 1\""), man.received(her))
        girlHost.close()
    }

    @Test
    fun freeMessagesOfAManWhoIsNotVipRunOutWith95001() {
        server.setSetting("enabled_vip_threshold", false)
        val me = newUser("Gus")
        val mia = newUser("Mia T", girl = true)
        val (peer, chat) = chatAfter(me, mia, "Morning")
        send(chat, "one free")
        assertTrue(host.runUntil { "one free" in peer.received(me) })
        send(chat, "one more")
        assertTrue(host.runUntil { "今日免费聊天次数已用完" in host.visibleTexts() })
        assertFalse("one more" in peer.received(me))
    }

    @Test
    fun sendErrorsOpenTheirPopups() {
        val me = newUser("Hal")
        val mia = newUser("Mia E", girl = true) { pm_charge_enabled = 1 }
        server.setVip(me.id, 1, 30)
        val (peer, chat) = chatAfter(me, mia, "Hello")
        send(chat, "free one")
        assertTrue(host.runUntil { "free one" in peer.received(me) })

        // no coins for a paid message: 90001
        send(chat, "paid one")
        // The first popup is the paid-message confirm. After OK, the server refuses for lack of
        // coins and the app shows the out-of-chats text.
        assertTrue(host.runUntil { "OK" in host.visibleTexts() })
        host.tap("OK")
        assertTrue(host.runUntil { "今日免费聊天次数已用完" in host.visibleTexts() })
        assertFalse("paid one" in peer.received(me))

        // the IM logged out: 6014, the app logs in again and asks to send again
        synchronized(server.state()) { mia.pm_charge_enabled = 0 }
        TIMManager.getInstance().logout(null)
        send(chat, "after logout")
        assertTrue(host.runUntil { host.toasted("Failed to send message, please try again") })
        // Status 1 is what the IM reports once the app has logged back in after the failed send.
        assertEquals(1, TIMManager.getInstance().loginStatus)
        assertFalse("after logout" in peer.received(me))

        // the peer's account is gone: 2003
        synchronized(server.state()) { server.state().users.remove(mia.id) }
        send(chat, "are you gone")
        assertTrue(host.runUntil { host.toasted("The other user's account does not exist") })
        synchronized(server.state()) { server.state().users[mia.id] = mia }
    }

    @Test
    fun theServersVipThresholdRefusesAMessageWith10130() {
        server.setSetting("enabled_vip_threshold", false)
        val me = newUser("Ian")
        val mia = newUser("Mia X", girl = true)
        val (peer, chat) = chatAfter(me, mia, "Yo")
        server.setSetting("enabled_vip_threshold", true)
        send(chat, "hello?")
        assertTrue(host.runUntil { "This user only replies to VIPs. Become a VIP to chat" in host.visibleTexts() })
        assertFalse("hello?" in peer.received(me))
    }

    @Test
    fun customMessagesAreDrawnAsTheCodeDrawsThem() {
        val me = newUser("Jay")
        val mia = newUser("Mia D", girl = true)
        val peer = imOf(mia)
        custom(peer, me, "BEAN", "", """{"type":"Text","pool":1,"index":7,"text":"Nice to meet you"}""")
        custom(peer, me, "GIFT", "Rosex2", """{"gift":{"id":1,"name":"Rose","icon":"","ani":""},"qty":2}""")
        custom(peer, me, "INVITE_VIP", "Become a VIP and we can chat for free", """{"inviterId":"${mia.id}"}""")
        custom(peer, me, "CALL", "Call duration: 00:42", """{"type":"Video","duration":42}""")
        val chat = openChat(me, mia)
        // gifts and calls, which the code draws no view for, show their description
        assertTrue(host.runUntil {
            host.visibleTexts(chat).containsAll(listOf("Nice to meet you", "Rosex2", "Become a VIP and we can chat for free", "Open VIP",
                "Call duration: 00:42"))
        })
        host.tap("Open VIP", chat)
        // Open VIP starts the VIP centre with the inviter's id as the string extra
        // extra_invite_id.
        assertEquals(mia.id.toString(), host.reach(VipCenterActivity::class.java).intent.getStringExtra("extra_invite_id"))
    }

    @Test
    fun girlInvitesAManToVipFromTheTipsLink() {
        val me = newUser("Joy", girl = true)
        val man = newUser("Rob D")
        val peer = imOf(man)
        custom(peer, me, "Tip", "He is not a VIP yet. Invite now", "")
        val chat = openChat(me, man)
        assertTrue(host.runUntil { "He is not a VIP yet. Invite now" in host.visibleTexts(chat) })
        val tip = host.viewWithText(chat, "He is not a VIP yet. Invite now")!!
        (tip.text as Spanned).getSpans(0, tip.text.length, ClickableSpan::class.java).first().onClick(tip)
        assertTrue(host.runUntil { "Invite the other user to become a VIP?" in host.visibleTexts() })
        host.tap("OK")
        // The peer's received list shows a custom message as its data and description joined by a
        // colon.
        assertTrue(host.runUntil { "INVITE_VIP:Become a VIP and we can chat for free" in peer.received(me) })
        // The extension of the last message must contain her id in quotes, as a JSON string value.
        assertTrue(String(peer.getMessages("KT_${me.id}").last().customElem.extension).contains("\"${me.id}\""))
        // the inviter's own copy has no button
        assertTrue(host.runUntil { "Become a VIP and we can chat for free" in host.visibleTexts(chat) })
        assertFalse("Open VIP" in host.visibleTexts(chat))
    }

    @Test
    fun remarkIsSetThroughItsPopupAndReportOpensTheComplaint() {
        val me = newUser("Kai")
        val mia = newUser("Mia R", girl = true)
        server.setVip(me.id, 1, 30)
        val (peer, chat) = chatAfter(me, mia, "Hi Kai")
        send(chat, "hi Mia")
        assertTrue(host.runUntil { "hi Mia" in peer.received(me) })
        val layout = chat.findViewById<ChatLayout>(R.id.chat_layout)

        layout.titleBar.rightIcon.performClick()
        host.tap("Remark")
        assertTrue(host.runUntil { "Save" in host.visibleTexts() })
        host.tap("Save")
        assertTrue(host.toasted("备注名不能为空"))
        // The remark editor is found in the top window, not in the chat activity.
        host.top!!.findViewById<android.widget.EditText>(R.id.ed_remark_name).setText("  Little Mia ")
        host.tap("Save")
        assertTrue(host.runUntil { "Little Mia" in host.visibleTexts(chat) })
        assertEquals("Little Mia", TIMClient.current().getRemark("KT_${mia.id}"))

        layout.titleBar.rightIcon.performClick()
        host.tap("Report")
        val complaint = host.reach(ComplaintActivity::class.java)
        // Whatever the extra keys are named, exactly one extra is an Int, and it must be Mia's id.
        assertEquals(mia.id, complaint.intent.extras!!.keySet().map { complaint.intent.extras!!.get(it) }.filterIsInstance<Int>().single())
    }

    @Test
    fun vipManBuysAContactOnceAndCopiesIt() {
        val me = newUser("Lee") { balance = 300 }
        val mia = newUser("Mia W", girl = true) { weixin = "mia_wx88"; qq = "55667788" }
        server.setVip(me.id, 1, 30)
        imOf(mia).say(me, "Add me")
        val chat = openChat(me, mia)
        assertTrue(host.runUntil { host.visibleTexts(chat).containsAll(listOf("mi****", "55****")) })
        val notice = chat.findViewById<ChatLayout>(R.id.chat_layout).noticeLayout
        assertEquals("View", notice.wechatCopyView.text)

        notice.wechatCopyView.performClick()
        assertTrue(host.runUntil { "Viewing contact details costs 200 gold" in host.visibleTexts() })
        host.tap("OK")
        assertTrue(host.runUntil { notice.wechatView.text == "mia_wx88" && notice.qqView.text == "55667788" })
        assertEquals(100 to 200, me.balance to mia.withdraw_balance)
        assertTrue(me.contacts_bought.contains(mia.id))

        assertEquals("Copy", notice.wechatCopyView.text)
        notice.wechatCopyView.performClick()
        assertEquals("mia_wx88", host.app.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text)
        assertTrue(host.toasted("Copied"))
        assertEquals(100, me.balance)
    }

    @Test
    fun contactNeedsVipAndCoins() {
        val mia = newUser("Mia N", girl = true) { weixin = "mia_wx99" }
        val poor = newUser("Moe")
        imOf(mia).say(poor, "Hi Moe")
        var chat = openChat(poor, mia)
        // A lambda rather than a value, because chat is reassigned for the second session and each
        // call must read the current activity's layout.
        val notice = { chat.findViewById<ChatLayout>(R.id.chat_layout).noticeLayout }
        assertTrue(host.runUntil { notice().wechatView.text == "mi****" })
        notice().wechatCopyView.performClick()
        assertTrue(host.runUntil { "Become a VIP to view her contact details" in host.visibleTexts() })

        host.close()
        val again = Host()
        server.setVip(poor.id, 1, 30)
        chat = again.openChatOf(poor, "Mia N")
        assertTrue(again.runUntil { notice().wechatView.text == "mi****" })
        notice().wechatCopyView.performClick()
        assertTrue(again.runUntil { "OK" in again.visibleTexts() })
        again.tap("OK")
        // Either shortage outcome is accepted: a balance toast or a Recharge prompt.
        assertTrue(again.runUntil { host.toasted("insufficient balance") || "Recharge" in again.visibleTexts() })
        again.runUntil(0.5)
        assertEquals("mi****", notice().wechatView.text)
        assertFalse(poor.contacts_bought.contains(mia.id))
        again.close()
    }

    /**
     * Builds a custom message from the data bytes, description and extension bytes, and sends it
     * from the given client to the receiver's KT_-prefixed conversation.
     */
    private fun custom(from: TIMClient, to: User, data: String, desc: String, ext: String) {
        from.send(V2TIMManager.getMessageManager().createCustomMessage(data.toByteArray(), desc, ext.toByteArray()), "KT_${to.id}")
    }

    /**
     * The conversation is found by the peer's nick name, which is its title in the messages list.
     */
    private fun openChat(me: User, peer: User): ChatActivity = host.openChatOf(me, peer.nick_name)

    /** [mia] says [text] to [me] through her own IM client; then [me] opens the chat with her. */
    private fun chatAfter(me: User, mia: User, text: String): Pair<TIMClient, ChatActivity> =
        imOf(mia).apply { say(me, text) } to openChat(me, mia)

    private fun send(chat: ChatActivity, text: String) {
        // Sets the text in the chat's own input field, then taps 发送 inside this chat only.
        chat.findViewById<ChatLayout>(R.id.chat_layout).inputLayout.inputText.setText(text)
        host.tap("发送", chat)
    }
}

/** From the program's start: [me] on the main screen opens the messages tab and the conversation titled [title]. */
internal fun Host.openChatOf(me: User, title: String): ChatActivity {
    // Starts the app logged in as me on its main screen.
    onMain(me)
    tap("Message")
    // check throws with the visible texts in the message, so a missing conversation shows what was
    // on screen instead.
    check(runUntil { title in visibleTexts() }) { "no conversation $title: ${visibleTexts()}" }
    tap(title)
    val chat = reach(ChatActivity::class.java)
    // The chat counts as ready once 发送 is visible and there are more than four visible texts. The
    // extra 0.3 s lets pending work settle before the caller acts.
    check(runUntil { "发送" in visibleTexts(chat) && visibleTexts(chat).size > 4 })
    runUntil(0.3)
    return chat
}
