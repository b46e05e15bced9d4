/*
 * Drives the chat's gift popup end to end against the shared Host.server. Each test creates its
 * users, has the woman greet the man through her IM client, then opens the popup with giftPopup
 * and taps through it. The effects are checked on three sides: the man's balance and gift box at
 * the server, the woman's glamour, and the custom IM message her client receives. The totals shown
 * give the prices: Rose 10, Kiss 50, Crown 200 and Sports car 500 coins, and each send adds the
 * same amount to her glamour.
 */
package com.syratro.android

import android.app.Activity
import android.view.View
import com.syratro.android.host.Host
import com.syratro.android.ui.activity.chat.ChatActivity
import com.syratro.android.ui.activity.mine.PersonGiftActivity
import com.syratro.backend.User
import com.tencent.imsdk.TIMClient
import com.syratro.android.model.user.UserDao
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer

/** Sending a gift from the chat: the gift popup, its count picker, the gift box, the IM gift message and the animation. */
@RunWith(RobolectricTestRunner::class)
class GiftTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own Host, which tearDown
     * closes; server is one shared object, which is why the tests lock on its state when they edit
     * it.
     */
    private val host = Host()
    private val server = Host.server

    @After
    fun tearDown() = host.close()

    @Test
    fun manSendsThirtyThreeRosesFromTheChat() {
        val me = newUser("Ned") { balance = 1000 }
        val mia = newUser("Mia Gift", girl = true)
        val peer = imOf(mia)
        val chat = giftPopup(me, mia, peer)
        // Rose is preselected at count 1, so the total reads 共10 next to the balance of 1000.
        assertTrue(host.runUntil { host.visibleTexts(chat).containsAll(listOf("1000", "Rose", "Kiss", "Sports car", "共10")) })
        host.tap("Kiss", chat)
        assertTrue("共50" in host.visibleTexts(chat))
        host.tap("Rose", chat)
        // Opens the count picker.
        chat.findViewById<View>(R.id.fl_gift_num).performClick()
        assertTrue(host.runUntil { "想你" in host.visibleTexts(chat) })
        host.tap("想你", chat)
        // The 想你 option sets the count to 33, and 33 × 10 = 330.
        assertTrue(host.runUntil { "共330" in host.visibleTexts(chat) && "33个" in host.visibleTexts(chat) })
        host.tap("Send", chat)
        // 1000 − 330 = 670. The balance is polled rather than read once.
        assertTrue(host.runUntil { me.balance == 670 })
        assertEquals(330 to 330, mia.glamour to me.rich)
        assertTrue(host.runUntil { "GIFT:Rosex33" in peer.received(me) })
        // The custom element's extension bytes carry the gift as JSON; the conversation id is the
        // man's IM id with the KT_ prefix.
        val ext = String(peer.getMessages("KT_${me.id}").last().customElem.extension)
        assertTrue(ext.contains("\"qty\":33") && ext.contains("\"name\":\"Rose\""))
        // the popup is gone; the gift shows in the chat and among hers
        assertFalse("Sports car" in host.visibleTexts(chat))
        assertTrue(host.runUntil { "Rosex33" in host.visibleTexts(chat) })
        PersonGiftActivity.actionPersonGift(chat, mia.id)
        host.reach(PersonGiftActivity::class.java)
        assertTrue(host.runUntil { host.visibleTexts().containsAll(listOf("Rose", "X33")) })
    }

    @Test
    fun giftFromTheBoxCostsNoCoins() {
        // Two units of the gift with id 2 are put in his box; the box tab later shows this gift as
        // Kiss.
        val me = newUser("Oli") { balance = 220; gift_box[2] = 2 }
        val mia = newUser("Mia Box", girl = true)
        val chat = giftPopup(me, mia)
        // the exclusive tab starts at its own first gift, whichever ordinary gift was chosen
        host.tap("Sports car", chat)
        host.tap("专属礼物", chat)
        assertTrue(host.runUntil { "Crown" in host.visibleTexts(chat) && "Rose" !in host.visibleTexts(chat) })
        host.tap("Send", chat)
        // The Crown costs 200, and 220 − 200 = 20.
        assertTrue(host.runUntil { me.balance == 20 })
        assertEquals(200, mia.glamour)
        host.tap("礼物", chat)
        assertTrue(host.runUntil { "Rose" in host.visibleTexts(chat) })
        host.tap("包裹", chat)
        assertTrue(host.runUntil { "Kiss" in host.visibleTexts(chat) && "Rose" !in host.visibleTexts(chat) })
        host.tap("Send", chat)
        // A send from the box takes one unit (2 → 1) and no coins, yet still credits her the
        // Kiss's 50: 200 + 50 = 250.
        assertTrue(host.runUntil { me.gift_box[2] == 1 })
        assertEquals(20 to 250, me.balance to mia.glamour)
    }

    @Test
    fun anEmptyExclusiveTabSendsNothing() {
        // Takes the last entry off the server's gift list under the state lock; the finally block
        // puts it back so later tests on the shared server see the full list.
        val crown = synchronized(server.state()) { server.state().list("gifts").let { it.remove(it.size() - 1) } }
        try {
            val me = newUser("Ray") { balance = 500 }
            val chat = giftPopup(me, newUser("Mia None", girl = true))
            host.tap("专属礼物", chat)
            assertTrue(host.runUntil { "Rose" !in host.visibleTexts(chat) })
            host.tap("Send", chat)
            // Nothing should change, so there is no condition to poll for. Half a second of
            // running gives a wrongly sent gift time to land.
            host.runUntil(0.5)
            assertEquals(500, me.balance)
        } finally {
            synchronized(server.state()) { server.state().list("gifts").add(crown) }
        }
    }

    @Test
    fun giftWithoutEnoughCoinsMeetsTheRecharge() {
        val me = newUser("Pat") { balance = 5 }
        val mia = newUser("Mia Poor", girl = true)
        val peer = imOf(mia)
        // Clears a value held on UserDao before the popup opens; as a member reached through the
        // type, it is shared by every test in the process.
        UserDao.giftInfoStr = null
        val chat = giftPopup(me, mia, peer)
        host.tap("Send", chat)
        // His 5 coins are below Rose's 10, so the send is refused with a toast and the popup stays
        // open.
        assertTrue(host.runUntil { host.toasted("insufficient balance") })
        assertTrue("Rose" in host.visibleTexts(chat))
        assertEquals(5 to 0, me.balance to mia.glamour)
        assertTrue(peer.received(me).isEmpty())
    }

    @Test
    fun theSentGiftPlaysInTheWindowThenGoes() {
        val me = newUser("Quin") { balance = 600 }
        val mia = newUser("Mia Show", girl = true)
        val chat = giftPopup(me, mia)
        host.tap("Sports car", chat)
        // frames follow the clock as on a phone (by default Robolectric runs a movie's frames at once)
        ShadowChoreographer.setPaused(true)
        host.tap("Send", chat)
        // Polls until the SVGA view is shown, holds its drawable and has been laid out with a
        // width.
        assertTrue(host.runUntil { animation(chat)?.isShown == true && animation(chat)!!.drawable is SVGADrawable && animation(chat)!!.width > 0 })
        // over the whole window, the movie of the gift's file (seed-gift-3.svga): 300x300, 40 frames
        val movie = (animation(chat)!!.drawable as SVGADrawable).videoItem
        assertEquals(listOf(300f, 300f, 40), listOf(movie.width, movie.height, movie.frames))
        assertEquals(chat.window.decorView.width, animation(chat)!!.width)
        // The Sports car takes 500: 600 − 500 = 100.
        assertEquals(100 to 500, me.balance to mia.glamour)
        assertFalse("Sports car" in host.visibleTexts(chat))
        // one play (2 s at 20 fps), then it is gone
        assertTrue(host.runUntil(5.0) { animation(chat) == null })
    }

    /** [mia] greets [me] through her IM client; [me] opens their chat and its gift popup. */
    private fun giftPopup(me: User, mia: User, peer: TIMClient = imOf(mia)): ChatActivity {
        // The peer parameter lets a caller keep the same IM client and later read what it
        // received.
        peer.say(me, "Hi ${me.nick_name}")
        val chat = host.openChatOf(me, mia.nick_name)
        host.tap("礼物", chat)
        assertTrue(host.runUntil { "Rose" in host.visibleTexts(chat) && "Sports car" in host.visibleTexts(chat) })
        return chat
    }

    /**
     * Searches the whole window, not only the activity's content. Once the view is detached,
     * findViewById returns null, and the tests read that as the animation being gone.
     */
    private fun animation(chat: Activity) = chat.window.decorView.findViewById<SVGAImageView>(R.id.gift_svgaImage)
}
