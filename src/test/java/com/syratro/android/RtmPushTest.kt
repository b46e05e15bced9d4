/*
 * Tests how the app handles server pushes sent over Agora RTM, with a second RtmClient in the test
 * playing the sending side. Each push is a JSON string holding a numeric type, a body and an id,
 * and goes either to the ALL_USER channel or as a peer message addressed to the user's id. main
 * finds or creates a user with gender 1 by mobile number, logs the app in as that user and waits
 * until the pusher sees him online, so later pushes have a receiver. Tests then look for the
 * effect on screen, in UserDao or on EventBus.
 */
package com.syratro.android

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.syratro.android.entity.event.EventRefreshOrder
import com.syratro.android.host.Host
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.MainActivity
import com.syratro.backend.User
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The server's pushes over RTM: a message to all users (channel ALL_USER) or to one user (a peer message). */
@RunWith(RobolectricTestRunner::class)
class RtmPushTest {
    private val host = Host()
    private val server = Host.server
    private val pusher: RtmClient = RtmClient.createInstance(host.app, "", null)
    private val allUsers: RtmChannel = pusher.createChannel("ALL_USER", null)

    /**
     * The pusher logs in and joins ALL_USER as each test instance is built, before any test sends.
     */
    init {
        pusher.login("push-token", "push-server", null)
        allUsers.join(null)
    }

    @After
    fun tearDown() {
        // Logs the pusher out before the app is closed.
        pusher.logout(null)
        host.close()
    }

    @Test
    fun giftAndVipLoginBannersShowOnTheScreen() {
        // A fixed mobile number per test lets main reuse that server user if it already exists.
        val man = main("13700000201")
        // each banner slides in and out over the screen: its texts as it is put up
        val shown = mutableListOf<List<String>>()
        (host.top!!.window.decorView as ViewGroup).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) { shown += texts(child) }
            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        // Type 1 to this user: Kai gives Mia 3 Rose, with the animation URL pointing at the
        // server.
        toUser(man, 1, """{"sender":{"nick_name":"Kai","avatar":null,"vip_icon":""},"receiver":{"nick_name":"Mia","avatar":null,"vip_icon":""},"gift":{"name":"Rose","icon":"","ani":"${server.baseUrl()}rose.svga"},"qty":3}""")
        // Type 7 broadcast on ALL_USER: Leo has come online.
        broadcast(7, """{"user_id":1001,"nick_name":"Leo","avatar":null,"mount":null}""")
        assertTrue(host.runUntil { shown.any { it.containsAll(listOf("Kai", "为Mia送上了", "Rose", "x3")) } })
        // one banner at a time: the online banner follows the gift's
        assertTrue(host.runUntil(12.0) { shown.any { "Leo" in it } })
    }

    /**
     * Collects the text of every TextView under the view, depth-first in child order.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun ownVipChangeReloadsTheLevelAndBalanceChangeTheBalance() {
        val man = main("13700000211")
        // VIP2 is set at the server before the type 9 push, so the reload is expected to read
        // level 2.
        server.setVip(man.id, 2, 30)
        toUser(man, 9, """{"user":{"id":${man.id},"nick_name":"${man.nick_name}","avatar":null},"vip_level":{"text":"VIP2"}}""")
        assertTrue(host.runUntil { UserDao.userVipInfo()?.current?.value == 2 })
        // Allows up to 12 s for a text starting with the given prefix to show.
        assertTrue(host.runUntil(12.0) { host.visibleTexts().any { it.startsWith("升级成为") } })

        server.setCoins(man.id, 321)
        // Type 11 carries no body; the app is expected to load the new balance of 321 from the
        // server.
        toUser(man, 11, null)
        assertTrue(host.runUntil { UserDao.loginUserInfo()!!.balance == 321 })
    }

    @Test
    fun antiPornWarningIsShownAndOddPushesAreDropped() {
        val man = main("13700000221")
        val orders = mutableListOf<EventRefreshOrder>()
        val subscriber = object {
            @Subscribe
            fun on(event: EventRefreshOrder) { orders += event }
        }
        EventBus.getDefault().register(subscriber)
        try {
            // an unknown type and an empty message change nothing
            toUser(man, 3, null)
            pusher.sendMessageToPeer(man.id.toString(), pusher.createMessage(""), null, null)
            toUser(man, 6, null)
            assertEquals(1, orders.size)
            // Type 12 carries the warning text that the dialog must show.
            toUser(man, 12, """{"content":"Please keep the chat decent"}""")
            assertTrue(host.runUntil { host.visibleTexts().containsAll(listOf("Risk warning", "Please keep the chat decent")) })
            host.tap("OK")
            assertTrue("Risk warning" !in host.visibleTexts())
        } finally {
            EventBus.getDefault().unregister(subscriber)
        }
    }

    private fun main(mobile: String): User {
        // Finds the user by mobile or creates one, then overwrites gender, nickname, birthday and
        // profile_completed under the state lock.
        val man = synchronized(server.state()) {
            (server.state().userByMobile(mobile) ?: server.state().createUser().also { it.mobile = mobile }).apply {
                gender = 1; nick_name = "Ben$id"; birthday = "1995-01-01"; profile_completed = true
            }
        }
        host.loggedIn(mobile)
        host.launch()
        host.reach(MainActivity::class.java)
        assertTrue(host.runUntil { UserDao.loginUserInfo()?.name == man.nick_name })
        // Pushes are only sent once the pusher can see the user online.
        assertTrue(host.runUntil { isOnline(man) })
        return man
    }

    /**
     * Returns whatever the callback has set by the time of return, and false if no answer has come
     * yet; main's runUntil asks again.
     */
    private fun isOnline(user: User): Boolean {
        var online = false
        pusher.queryPeersOnlineStatus(setOf(user.id.toString()), object : io.agora.rtm.ResultCallback<Map<String, Boolean>> {
            override fun onSuccess(result: Map<String, Boolean>) { online = result[user.id.toString()] == true }
            override fun onFailure(error: io.agora.rtm.ErrorInfo?) {}
        })
        return online
    }

    /**
     * A null body becomes JSON null, and the id is "push-" followed by the type.
     */
    private fun push(type: Int, body: String?) = pusher.createMessage("""{"type":$type,"body":${body ?: "null"},"id":"push-$type"}""")

    private fun broadcast(type: Int, body: String?) = allUsers.sendMessage(push(type, body), null)

    private fun toUser(user: User, type: Int, body: String?) = pusher.sendMessageToPeer(user.id.toString(), push(type, body), null, null)
}
