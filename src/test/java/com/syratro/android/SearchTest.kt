package com.syratro.android

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.entity.user.LoginUserInfo
import com.syratro.android.host.Host
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.search.IndexSearchActivity
import com.syratro.android.ui.popup.NobleChargePopup
import com.syratro.android.ui.popup.SearchFilterPopup
import com.syratro.backend.State
import com.syratro.backend.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** User search: recommended users, another batch, follow, history, search and its filters with their VIP gates. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    private var host = Host()
    private val server = Host.server
    private val created = mutableListOf<User>()
    private val sessions = mutableMapOf<String, LoginUserInfo>()

    @After
    fun tearDown() {
        host.close()
        synchronized(server.state()) { created.forEach { server.state().users.remove(it.id) } }
    }

    @Test
    fun manSeesRecommendedUsersFollowsOneAndSearchesByName() {
        val me = account(girl = false, nick = "Sam")
        for (i in 1..8) account(girl = true, nick = "Girl$i", online = true)
        val search = openSearch(me)
        val recommend = search.findViewById<RecyclerView>(R.id.rv_recommend)
        // two rows of four of the online women, another batch asks again
        assertTrue(host.runUntil { recommend.adapter!!.itemCount == 8 })
        val first = (recommend.adapter as BaseQuickAdapter<*, *>).data
        host.tap("Another batch")
        assertTrue(host.runUntil { (recommend.adapter as BaseQuickAdapter<*, *>).data !== first })
        val shown = (recommend.adapter as BaseQuickAdapter<*, *>).data.take(8).map { it as AnchorInfo }
        assertTrue(shown.all { server.user(it.id).isGirl() })

        // follow the first one: kept at the server, the icon turns selected
        recommend.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img_add_concern).performClick()
        assertTrue(host.runUntil { shown[0].id in me.following })
        assertTrue(host.runUntil { recommend.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.img_add_concern).isSelected })

        // search by name; the word goes into the history
        submit(search, "Girl3")
        val results = search.findViewById<RecyclerView>(R.id.rv_search_result)
        assertTrue(host.runUntil { names(results) == listOf("Girl3") })
        assertTrue("Girl3" in host.visibleTexts())
        submit(search, "Nobody")
        assertTrue(host.runUntil { "No user found" in host.visibleTexts() })

        // an empty search is told to enter a term; nothing is searched or kept, the recommendations stay
        submit(search, "")
        assertTrue(host.runUntil { host.toasted("Please enter a search term") })
        host.runUntil(0.5)
        assertTrue("Another batch" in host.visibleTexts())

        // the history is kept until cleared
        search.findViewById<EditText>(R.id.edt_search).setText("")
        val history = search.findViewById<RecyclerView>(R.id.rv_history)
        assertEquals(listOf("Girl3", "Nobody"), (history.adapter as BaseQuickAdapter<*, *>).data)
        assertTrue(history.isShown)
        search.findViewById<View>(R.id.iv_clear_history).performClick()
        assertTrue(host.runUntil { !history.isShown })
    }

    @Test
    fun filterIsForGoldVipMenAndNarrowsTheSearch() {
        val me = account(girl = false, nick = "Sid")
        account(girl = true, nick = "Young", birthday = LocalDate.now().minusYears(20).toString())
        account(girl = true, nick = "Older", birthday = LocalDate.now().minusYears(35).toString())
        // not VIP: the VIP offer instead of the filter
        var search = openSearch(me)
        search.findViewById<View>(R.id.iv_screen).performClick()
        assertTrue(host.runUntil { "Become a VIP to filter users" in host.visibleTexts() })
        assertTrue(popup(SearchFilterPopup::class.java) == null)

        // VIP1: the offer of a higher level
        server.setVip(me.id, 1, 30)
        search = reopenSearch(me)
        search.findViewById<View>(R.id.iv_screen).performClick()
        assertTrue(host.runUntil { popup(NobleChargePopup::class.java) != null })
        assertTrue("You are VIP1. Only gold VIP and above can filter users" in host.visibleTexts())
        assertTrue(popup(SearchFilterPopup::class.java) == null)

        // VIP2: women of 18-22 only
        server.setVip(me.id, 2, 30)
        search = reopenSearch(me)
        search.findViewById<View>(R.id.iv_screen).performClick()
        assertTrue(host.runUntil { popup(SearchFilterPopup::class.java) != null })
        host.tap("18-22")
        host.tap("女")
        host.tap("Confirm")
        val results = search.findViewById<RecyclerView>(R.id.rv_search_result)
        assertTrue(host.runUntil { "Young" in names(results) })
        val found = (results.adapter as BaseQuickAdapter<*, *>).data.map { server.user((it as AnchorInfo).id) }
        assertTrue(found.all { it.isGirl() && State.age(it.birthday) in 18..22 })
    }

    // ---- helpers ----

    /** A user made at the server, signed in today, and removed after the test. */
    private fun account(girl: Boolean, nick: String, online: Boolean = false, birthday: String = "1996-05-05"): User = newUser(nick, girl) {
        this.online = online
        this.birthday = birthday
        sign_date = LocalDate.now().toString()
        created += this
    }

    private fun openSearch(user: User): IndexSearchActivity {
        // a restart within a test keeps the session (a new login would end the one the closed app still uses)
        sessions[user.mobile]?.let { host.restored(it) } ?: sessions.put(user.mobile, host.loggedIn(user.mobile))
        host.launch()
        val main = host.reach(MainActivity::class.java)
        assertTrue(host.runUntil { main.findViewById<View>(R.id.iv_search)?.isShown == true })
        main.findViewById<View>(R.id.iv_search).performClick()
        return host.reach(IndexSearchActivity::class.java)
    }

    /** The app started again (a new process), e.g. after the server changed the user's VIP level. */
    private fun reopenSearch(user: User): IndexSearchActivity {
        host.close()
        host = Host()
        return openSearch(user)
    }

    private fun submit(search: IndexSearchActivity, word: String) {
        val box = search.findViewById<EditText>(R.id.edt_search)
        box.setText(word)
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        host.runUntil(0.2)
    }


    private fun names(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as AnchorInfo).nick_name }

    private fun <T : View> popup(cls: Class<T>): T? {
        var found: T? = null
        fun walk(view: View) {
            if (cls.isInstance(view) && view.isShown) found = cls.cast(view)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        host.top?.window?.decorView?.let { walk(it) }
        return found
    }
}
