/*
 * Tests of the messages tab. Accounts are created directly in the server state with newUser, and
 * peers send to them through their own IM clients from imOf and say. The app is then brought to
 * the main screen with onMain and tapped through. Assertions read the rendered conversation rows,
 * the unread badge on the main screen and the server's User objects, polling with runUntil because
 * IM delivery and server calls finish later. The internal helpers after the class are also used by
 * the other test files, and newUser keeps a running counter so every new account gets a distinct
 * mobile number.
 */
package com.syratro.android

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syratro.android.host.Host
import com.syratro.android.manager.MessageManager
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.chat.ChatActivity
import com.syratro.android.ui.activity.chat.RelationConversationActivity
import com.syratro.android.ui.activity.chat.SystemMsgActivity
import com.syratro.android.ui.activity.message.InteractionActivity
import com.syratro.android.ui.activity.message.MineFriendsActivity
import com.syratro.android.ui.activity.mine.VipCenterActivity
import com.syratro.backend.User
import com.tencent.imsdk.TIMClient
import com.tencent.imsdk.TIMManager
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The messages tab: conversations, system messages, follows and fans, relation and interaction lists. */
@RunWith(RobolectricTestRunner::class)
class MessageTest {
    private val host = Host()
    private val server = Host.server

    @After
    fun tearDown() = host.close()

    @Test
    fun conversationListShowsTheSystemOnTopWithUnreadCountsAndOpensChats() {
        val me = newUser("Sam")
        server.setVip(me.id, 1, 30)
        val ann = newUser("Ann", girl = true) { following.add(me.id) }
        val bea = newUser("Bea", girl = true)
        // The system sender is its own IM client whose nick is set to System, which is why its
        // conversation row is titled System.
        val system = TIMClient.get("uimeet").apply { login(); modifyProfile(mapOf("Tag_Profile_IM_Nick" to "System")) }
        system.send(V2TIMManager.getMessageManager().createTextMessage("Welcome aboard"), "KT_${me.id}")
        imOf(ann).say(me, "Hi from Ann")
        imOf(ann).say(me, "Are you there?")
        imOf(bea).say(me, "Hello from Bea")

        val main = host.onMain(me)
        // The badge sums unread messages across conversations: 1 from the system, 2 from ann and 1
        // from bea gives 4.
        assertTrue(host.runUntil { main.findViewById<TextView>(R.id.tv_chat_number).text == "4" })
        host.tap("Message")
        assertTrue(host.runUntil { rows(main).size == 3 })
        // The system row comes first, then conversations newest first; bea wrote after ann, so
        // bea's row sits above ann's.
        assertEquals(listOf("System", "Bea", "Ann"), rows(main).map { it[0] })
        // A row reads title, last message, then the unread count, and drop(1) leaves the last two.
        assertEquals(listOf("Welcome aboard", "1"), rows(main)[0].drop(1))
        assertEquals(listOf("Are you there?", "2"), rows(main)[2].drop(1))
        assertTrue(host.runUntil { "粉丝数1人" in host.visibleTexts(main) })

        // a new message reaches the open list
        imOf(bea).say(me, "Still up?")
        // A new message from bea updates her row in place: the last text changes, her unread count
        // goes from 1 to 2, and she stays second below the system row.
        assertTrue(host.runUntil { rows(main).getOrNull(1) == listOf("Bea", "Still up?", "2") })

        host.tap("Ann")
        val chat = host.reach(ChatActivity::class.java)
        assertTrue(host.runUntil { host.visibleTexts(chat).containsAll(listOf("Hi from Ann", "Are you there?")) })
        // Opening the chat marks that conversation read on the IM side, not only in the list.
        assertEquals(0, TIMClient.current().getUnread("KT_${ann.id}"))
        // his answer is the row's last message, and nothing is unread there
        chat.findViewById<ChatLayout>(R.id.chat_layout).inputLayout.inputText.setText("On my way")
        // The send goes out through the IM, and ann's own client then holds the text from me, as
        // read by received.
        host.tap("发送", chat)
        assertTrue(host.runUntil { "On my way" in imOf(ann).received(me) })
        chat.onBackPressed()
        // The badge is now the remaining unread messages: the system's 1 plus bea's 2, once ann's
        // 2 are read, gives 3 (it was 5 before the chat).
        assertTrue(host.runUntil { main.findViewById<TextView>(R.id.tv_chat_number).text == "3" })
        // A row has no third text when its count is zero, so equality with a two-item list also
        // checks that the count is hidden.
        assertTrue(host.runUntil { rows(main)[2] == listOf("Ann", "On my way") })
    }

    @Test
    fun clearingAllConversationsAsksFirst() {
        val me = newUser("Tom")
        imOf(newUser("Cat", girl = true)).say(me, "Meow")
        imOf(newUser("Dee", girl = true)).say(me, "Hey")
        val main = host.onMain(me)
        host.tap("Message")
        assertTrue(host.runUntil { rows(main).size == 2 })

        // Clear asks for confirmation first, and Cancel must leave both the list rows and the IM's
        // conversations untouched.
        host.tap("Clear")
        assertTrue(host.runUntil { "确定清空所有消息?" in host.visibleTexts() })
        host.tap("Cancel")
        assertEquals(2, rows(main).size)
        assertEquals(2, TIMClient.current().conversationIds.size)

        host.tap("Clear")
        // Confirming removes the conversations from the IM client too, not just the rows.
        host.tap("OK")
        assertTrue(host.runUntil { rows(main).isEmpty() })
        assertTrue(TIMClient.current().conversationIds.isEmpty())
    }

    @Test
    fun systemMessagesShowTextsGuildAndVipInvitations() {
        // The user's guild_id g1 with guild_status 1 matches one of the two invitations sent
        // below, while the g2 invitation does not.
        val me = newUser("Ray", girl = true) { guild_id = "g1"; guild_status = 1 }
        val system = TIMClient.get("uimeet").apply { login(); modifyProfile(mapOf("Tag_Profile_IM_Nick" to "System")) }
        val manager = V2TIMManager.getMessageManager()
        // A guild invitation is a custom message made of the tag bytes, a description shown as the
        // row text, and JSON naming the guild's id and name.
        fun guildInvite(id: String, name: String) = system.send(manager.createCustomMessage("GUILD_INVITE".toByteArray(),
            "$name invites you", """{"guild":{"id":"$id","name":"$name"}}""".toByteArray()), "KT_${me.id}")
        system.send(manager.createTextMessage("Your profile was approved"), "KT_${me.id}")
        guildInvite("g2", "Moon Guild")
        guildInvite("g1", "Star Guild")
        // The VIP invitation carries inviterId in its JSON, and the VIP centre opened from it must
        // receive that id as extra_invite_id.
        system.send(manager.createCustomMessage("INVITE_VIP".toByteArray(), "A friend invites you to VIP",
            """{"inviterId":"1002"}""".toByteArray()), "KT_${me.id}")

        val main = host.onMain(me)
        host.tap("Message")
        assertTrue(host.runUntil { rows(main).isNotEmpty() })
        host.tap("System")
        val screen = host.reach(SystemMsgActivity::class.java)
        assertTrue(host.runUntil {
            host.visibleTexts(screen).containsAll(listOf("Your profile was approved", "A friend invites you to VIP", "Open VIP"))
        })
        // the guild that invited the user can be joined; the other invitation has expired
        assertTrue(host.visibleTexts(screen).containsAll(listOf("Moon Guild invites you", "Expired", "Star Guild invites you", "Accept")))
        host.tap("Accept", screen)
        assertTrue(host.runUntil { me.guild_status == 2 && "Joined" in host.visibleTexts(screen) })
        assertFalse("Accept" in host.visibleTexts(screen))

        host.tap("Open VIP")
        val vip = host.reach(VipCenterActivity::class.java)
        assertEquals("1002", vip.intent.getStringExtra("extra_invite_id"))
    }

    @Test
    fun followsAndFansListsFollowAndUnfollowAsShown() {
        val me = newUser("Max")
        val ann = newUser("Ann F", girl = true)
        val bea = newUser("Bea F", girl = true)
        val fan = newUser("Cleo F") { following.add(me.id) }
        val other = newUser("Dot F", girl = true)
        // me follows ann and bea, fan follows me, and other has no relation, so other can only
        // show up as a recommendation.
        synchronized(server.state()) { me.following.addAll(listOf(ann.id, bea.id)) }
        val main = host.onMain(me)
        host.tap("Message")
        assertTrue(host.runUntil { "粉丝数1人" in host.visibleTexts(main) })
        host.tap("我的好友")
        val friends = host.reach(MineFriendsActivity::class.java)
        assertTrue(host.runUntil { host.visibleTexts(friends).containsAll(listOf("Ann F", "Bea F", "您一共关注了2人", "Dot F")) })
        assertEquals("Following", button(friends, "Ann F").text)

        // a followed user's button unfollows, and shows it
        button(friends, "Ann F").performClick()
        // Each click toggles the follow: the id must leave or join me.following on the server and
        // the button label must change with it.
        assertTrue(host.runUntil { ann.id !in me.following && button(friends, "Ann F").text == "Follow" })
        button(friends, "Ann F").performClick()
        assertTrue(host.runUntil { ann.id in me.following && button(friends, "Ann F").text == "Following" })

        // a recommended user followed joins the list
        assertEquals("Follow", button(friends, "Dot F").text)
        button(friends, "Dot F").performClick()
        // Following other from the recommendations grows me.following to three ids, and other
        // joins the follows list.
        assertTrue(host.runUntil { other.id in me.following && "您一共关注了3人" in host.visibleTexts(friends) })

        // fans: follow back
        host.tap("Fans", friends)
        assertTrue(host.runUntil { "Cleo F" in host.visibleTexts(friends) })
        assertEquals("Follow", button(friends, "Cleo F").text)
        button(friends, "Cleo F").performClick()
        assertTrue(host.runUntil { fan.id in me.following && button(friends, "Cleo F").text == "Following" })
    }

    @Test
    fun viewMoreLoadsTheNextPageOfFollows() {
        val me = newUser("Kim")
        val followed = (1..5).map { newUser("Star $it", girl = true) }
        synchronized(server.state()) { me.following.addAll(followed.map { it.id }) }
        val main = host.onMain(me)
        host.tap("Message")
        host.tap("我的好友")
        val friends = host.reach(MineFriendsActivity::class.java)
        // Five follows are set but the first page shows four, so Star 5 appears only after View
        // more loads the next page; the link then disappears because nothing is left to load.
        assertTrue(host.runUntil { "Star 4" in host.visibleTexts(friends) })
        assertFalse("Star 5" in host.visibleTexts(friends))
        host.tap("View more", friends)
        assertTrue(host.runUntil { "Star 5" in host.visibleTexts(friends) })
        assertFalse("View more" in host.visibleTexts(friends))
    }

    @Test
    fun relationListShowsOnlyTheChosenRelationAndInteractionsItsPage() {
        val me = newUser("Lou")
        val mine = newUser("Amy R", girl = true)
        val stranger = newUser("Zia R", girl = true)
        imOf(mine).say(me, "Hi Lou")
        imOf(stranger).say(me, "Who are you?")
        host.onMain(me)
        // mine is made an IM friend of the signed-in client, and the MY relation list must then
        // show mine's conversation but not stranger's.
        TIMClient.current().addFriend("KT_${mine.id}")

        val intent = Intent(host.app, RelationConversationActivity::class.java)
            .putExtra("RELATION_TYPE", MessageManager.RelationType.MY.value)
        // The relation screen is started directly, with the relation type taken from
        // MessageManager.RelationType.MY as its extra.
        val relation = host.start(intent)
        assertTrue(host.runUntil { "Amy R" in host.visibleTexts(relation) })
        assertTrue("我的搭讪" in host.visibleTexts(relation))
        assertFalse("Zia R" in host.visibleTexts(relation))
        host.tap("Amy R", relation)
        host.reach(ChatActivity::class.java)

        val interaction = host.start(Intent(host.app, InteractionActivity::class.java))
        assertEquals("Interactions", (interaction as InteractionActivity).getPageName())
        // a list that can't load (IM signed out) doesn't leave its loading popup up
        TIMClient.current().logout()
        val failed = host.start(intent)
        // The screen that fails to load gets a 2.0 run before a single read of its texts, not a
        // polled wait.
        host.runUntil(2.0)
        assertFalse("努力加载中" in host.visibleTexts(failed))
    }

    /** The conversation rows on [main]: title, last message and unread count when shown. */
    private fun rows(main: MainActivity): List<List<String>> {
        val list = main.findViewById<ViewGroup>(R.id.conversation_layout)
        return (0 until list.childCount).map { host.textsIn(list.getChildAt(it)) }
    }

    /** The follow button on the row of [name]. */
    private fun button(screen: android.app.Activity, name: String): TextView {
        // Walks up from the name's label to the enclosing cl_friends_container row and takes that
        // row's follow button; !! fails the test if the name is not shown.
        val label = host.viewWithText(screen, name)!!
        var row = label.parent as View
        while (row.id != R.id.cl_friends_container) row = row.parent as View
        return row.findViewById(R.id.tv_followed_state)
    }

}

/**
 * Mobile numbers for new accounts count up from here, one per newUser call, and the counter is
 * only bumped inside the server state lock.
 */
private var lastMobile = 13722000000L

/** A new account with a completed profile, a man unless [girl] (a verified anchor), not signed in today (the sign popup waits), no trial calls left. */
internal fun newUser(nick: String, girl: Boolean = false, setup: User.() -> Unit = {}): User =
    synchronized(Host.server.state()) {
        // The account is created and filled under the state lock. setup runs last, so a test's
        // changes override these defaults; ModifyProfileTest, for example, sets birthday = null.
        Host.server.state().createUser().apply {
            mobile = (++lastMobile).toString()
            // gender is 0 for a woman and 1 for a man.
            gender = if (girl) 0 else 1
            nick_name = nick
            birthday = "1996-05-05"
            profile_completed = true
            // Women also get verify = 2 and the anchor flag set.
            if (girl) { verify = 2; anchor = true }
            trial_calls = 0
            setup()
        }
    }

/** [user] logged in, the app started from the launcher and on the main screen with its IM logged in. */
internal fun Host.onMain(user: User): MainActivity {
    loggedIn(user.mobile)
    launch()
    val main = reach(MainActivity::class.java)
    // check, not an assertion, stops onMain unless IM is logged in as this user's IM id, which is
    // KT_ followed by the server id, e.g. KT_1001 for id 1001.
    check(runUntil { TIMManager.getInstance().loginStatus == 1 && TIMManager.getInstance().loginUser == "KT_${user.id}" })
    return main
}

/** The IM client of [user] as a peer: its own login into the IM, with the nick name its app sets. */
internal fun imOf(user: User): TIMClient = TIMClient.get("KT_${user.id}").apply {
    login()
    modifyProfile(mapOf("Tag_Profile_IM_Nick" to user.nick_name))
}

internal fun TIMClient.say(to: User, text: String) {
    // Sends a plain text message from this client to the IM id of to.
    send(V2TIMManager.getMessageManager().createTextMessage(text), "KT_${to.id}")
}

/** What this client holds from [from]: texts, or the custom message's tag and description. */
internal fun TIMClient.received(from: User): List<String> = getMessages("KT_${from.id}").filter { !it.isSelf }.map {
    // Messages this client sent itself are dropped. A custom message becomes tag:description, e.g.
    // INVITE_VIP:A friend invites you to VIP, and any other message becomes the extra of its
    // MessageInfo.
    if (it.customElem != null) String(it.customElem.data) + ":" + it.customElem.description else MessageInfo(it).extra.toString()
}
