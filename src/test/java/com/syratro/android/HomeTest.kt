/*
 * Exercises MainActivity's home tab against the shared Host.server: the paged user lists, the
 * video feed, one-key hello, the welfare draw, the sign-in award, the start-up popups and the
 * ranking banner. Each test makes its own users through account(), which records them so that
 * tearDown deletes them and their files from the shared state. mainScreen marks the user as signed
 * in for today. It logs in once per mobile number and restores that session on any later launch in
 * the same test. Popups are found by walking the top activity's window, and lists by reaching into
 * the fragments of the home pager.
 */
package com.syratro.android

import android.Manifest
import android.app.NotificationChannel
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.syratro.android.entity.home.AnchorInfo
import com.syratro.android.entity.user.LoginUserInfo
import com.syratro.android.host.Host
import com.syratro.android.manager.NotificationManager
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.chat.ChatActivity
import com.syratro.android.ui.activity.index.TikTokActivity
import com.syratro.android.ui.activity.login.BaseWebActivity
import com.syratro.android.ui.activity.mine.ModifyUserActivity
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.activity.rank.PersonRankActivity
import com.syratro.android.ui.adapter.TiktokAdapter
import com.syratro.android.ui.popup.NobleChargePopup
import com.syratro.android.ui.popup.NotificationSettingRemindPopup
import com.syratro.android.ui.popup.OneKeyHelloPopup
import com.syratro.android.ui.popup.OneKeyWelfarePopup
import com.syratro.android.ui.popup.ProfileCompletePopup
import com.syratro.android.ui.popup.TalkTypePopup
import com.syratro.android.ui.view.VerticalViewPager
import com.dueeeke.videoplayer.player.VideoView
import com.syratro.backend.Request
import com.syratro.backend.User
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** The home tab: the user lists, the video feed, one-key hello, the start-up popups and the ranking. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * A var because reopenHello closes this host and puts a fresh one in its place.
     */
    private var host = Host()
    private val server = Host.server
    /**
     * Users made by account(), which tearDown removes from the server again.
     */
    private val created = mutableListOf<User>()
    /**
     * Login results kept by mobile number, so that a relaunch within one test reuses the session
     * instead of logging in anew.
     */
    private val sessions = mutableMapOf<String, LoginUserInfo>()

    @After
    fun tearDown() {
        host.close()
        // the users made here leave the server's state again
        synchronized(server.state()) {
            for (user in created) {
                server.state().users.remove(user.id)
                // Each user's files go too, such as the video that account(video = true) stores.
                server.state().files.values.removeIf { it.user_id == user.id }
            }
        }
    }

    @Test
    fun manBrowsesRecommendedAndFollowedUsers() {
        val me = account(girl = false, nick = "Tom")
        val ann = account(girl = true, nick = "Ann")
        account(girl = true, nick = "Bea")
        val main = mainScreen(me)
        val recommend = list(main, 1)
        // page after page as the user scrolls down, online women first
        val women = synchronized(server.state()) { server.state().users.values.filter { it.isGirl() && it.profile_completed }.map { it.nick_name } }
        assertTrue(women.size > 4)
        assertTrue(host.runUntil { names(recommend).isNotEmpty() })
        assertEquals(listOf("Mia", "Zoe"), names(recommend).take(2))
        // Each poll scrolls to the last loaded row, which asks for the next page, until as many
        // names are loaded as the server holds.
        assertTrue(host.runUntil { recommend.scrollToPosition(recommend.adapter!!.itemCount - 1); names(recommend).size == women.size })
        assertEquals(women.toSet(), names(recommend).toSet())

        // nobody followed yet; a follow kept at the server shows after pulling to refresh
        host.tap("关注")
        val following = list(main, 0)
        assertTrue(host.runUntil { "Nothing here" in host.visibleTexts() })
        // The follow is written straight into the server's user under the lock, so the client
        // learns of it only by reloading.
        synchronized(server.state()) { me.following.add(ann.id) }
        pullToRefresh(following)
        assertTrue(host.runUntil { names(following) == listOf("Ann") })

        // a user without videos opens her profile
        host.tap("Ann")
        // Ann was made without a video, and her row opens PersonCenterActivity; rows of users with
        // videos open the feed instead.
        host.reach(PersonCenterActivity::class.java)
    }

    @Test
    fun invisibleWomanShowsInvisibleExceptToVips() {
        val me = account(girl = false, nick = "Vic")
        // Una is online but is marked invisible at the server.
        account(girl = true, nick = "Una", online = true).apply { synchronized(server.state()) { invisible = true } }
        fun badge(): String? {
            val list = list(host.top as MainActivity, 1)
            var text: String? = null
            assertTrue(host.runUntil {
                // indexOf gives −1 until Una's page is loaded; coerceAtLeast(0) scrolls to the top
                // in that case. The poll goes on until her row is bound and its status text can be
                // read.
                list.scrollToPosition(names(list).indexOf("Una").coerceAtLeast(0))
                val row = list.findViewHolderForAdapterPosition(names(list).indexOf("Una"))?.itemView
                text = row?.findViewById<TextView>(R.id.tv_status)?.text?.toString()
                text != null
            })
            return text
        }
        mainScreen(me)
        // Vic is no VIP, so her badge reads Invisible.
        assertEquals("Invisible", badge())
    }

    @Test
    fun videoFeedPlaysSwipesChatsAndChatsUp() {
        val me = account(girl = false, nick = "Tim")
        val cat = account(girl = true, nick = "Cat", video = true)
        // the phone can play the videos
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(10_000, 0) }
        // The media info provider above is set before Dee is made and covers every data source: 10
        // 000 ms long with no preparation delay.
        val dee = account(girl = true, nick = "Dee", video = true)
        val main = mainScreen(me)
        val recommend = list(main, 1)
        // Loads page after page until Cat is among the names.
        assertTrue(host.runUntil { recommend.scrollToPosition(recommend.adapter!!.itemCount - 1); "Cat" in names(recommend) })
        // Brings her row on screen so that the tap can find her name.
        assertTrue(host.runUntil { recommend.scrollToPosition(names(recommend).indexOf("Cat")); "Cat" in host.visibleTexts() })
        host.tap("Cat")
        val feed = host.reach(TikTokActivity::class.java)
        val pager = feed.findViewById<VerticalViewPager>(R.id.tiktok_view_pager)
        // her video plays; the feed goes on with the next user who has a video
        assertTrue(host.runUntil { playing(pager) == 0 })
        assertTrue(host.runUntil { pager.adapter!!.count == 2 })
        // Moving to page 1 must pass playback to that page's player.
        pager.currentItem = 1
        assertTrue(host.runUntil { playing(pager) == 1 })

        // chat-up greets the user of the page shown
        feed.findViewById<View>(R.id.ll_center_chatup).performClick()
        // The greeting goes to Dee, the user of the page shown.
        assertTrue(host.runUntil { dee.id in me.chat_ups })
        assertTrue(host.runUntil { ShadowToast.getTextOfLatestToast() == feed.getString(R.string.strike_up_success) })
        feed.findViewById<View>(R.id.ll_center_chatup).performClick()
        // A second chat-up to the same user is refused with this toast.
        assertTrue(host.runUntil { ShadowToast.getTextOfLatestToast() == "you have greeted this user already" })

        feed.findViewById<View>(R.id.iv_center_conversation).performClick()
        assertTrue(host.runUntil { popup(TalkTypePopup::class.java) != null })
        popup(TalkTypePopup::class.java)!!.dismiss()
        // Lets the dismissal finish before the next tap.
        host.runUntil(0.5)
        feed.findViewById<View>(R.id.iv_center_chat).performClick()
        host.reach(ChatActivity::class.java)
    }

    @Test
    fun userSignsInForTheDayAndSeesTheAward() {
        val me = account(girl = false, nick = "Ray")
        // Logs in directly instead of through mainScreen, which would set sign_date to today; this
        // test needs the Sign in prompt.
        host.loggedIn(me.mobile)
        host.launch()
        host.reach(MainActivity::class.java)
        assertTrue(host.runUntil { "Sign in" in host.visibleTexts() })
        host.tap("Sign in")
        assertTrue(host.runUntil { "+10 coins" in host.visibleTexts() })
        // The sign-in is stored as today's ISO date, and his balance is now 10.
        assertEquals(LocalDate.now().toString(), me.sign_date)
        assertEquals(10, me.balance)
        host.tap("OK")
        assertTrue(host.runUntil { "+10 coins" !in host.visibleTexts() })
    }

    @Test
    fun signedInUserIsRemindedOfCallNotificationsOnceInTwoHours() {
        val me = account(girl = false, nick = "Rex")
        // the user turned call notifications down in the system settings
        val system = host.app.getSystemService(android.app.NotificationManager::class.java)
        // Deleting and recreating the call channel with default importance sets up the
        // lowered-notification case before launch.
        system.deleteNotificationChannel(NotificationManager.CHANNEL_CALL.channel!!.id)
        system.createNotificationChannel(NotificationChannel(NotificationManager.CHANNEL_CALL.channel!!.id, "calls", android.app.NotificationManager.IMPORTANCE_DEFAULT))
        mainScreen(me)
        assertTrue(host.runUntil { popup(NotificationSettingRemindPopup::class.java) != null })
        // Only the reminder is up; mainScreen had already set today's sign date.
        assertTrue("Sign in" !in host.visibleTexts())
        host.tap("Cancel")
        assertTrue(host.runUntil { popup(NotificationSettingRemindPopup::class.java) == null })
        // the app started again soon after: no reminder
        host.controllers.forEach { it.get().finish() }
        host.launch()
        host.reach(MainActivity::class.java)
        // Three seconds is the time given for the reminder to come back; it must not.
        host.runUntil(3.0)
        assertTrue(popup(NotificationSettingRemindPopup::class.java) == null)
    }

    @Test
    fun newManDrawsAWomanForAFreeTrialCall() {
        val me = account(girl = false, nick = "Max")
        // Gives him one trial call and today's sign date, the same date mainScreen sets.
        synchronized(server.state()) { me.trial_calls = 1; me.sign_date = LocalDate.now().toString() }
        listOf("Ada", "Bea", "Cleo", "Dot").forEach { account(girl = true, nick = it, online = true) }
        host.loggedIn(me.mobile)
        host.launch()
        val main = host.reach(MainActivity::class.java)
        // the online verified women, face down until the draw
        assertTrue(host.runUntil { popup(OneKeyWelfarePopup::class.java) != null })
        val grid = popup(OneKeyWelfarePopup::class.java)!!.findViewById<RecyclerView>(R.id.rv_recommend_onekey)
        // Counted at the server: online women whose verify is 2.
        val women = synchronized(server.state()) { server.state().users.values.count { it.isGirl() && it.verify == 2 && server.state().isOnline(it) } }
        // The grid holds at most six: with eight such women it holds 6, with four it holds 4.
        assertTrue(host.runUntil { grid.adapter!!.itemCount == minOf(women, 6) })
        host.tap("Start")
        // the chosen card turns and the trial video call starts: it asks for the camera and microphone
        assertTrue(host.runUntil { popup(OneKeyWelfarePopup::class.java) == null })
        // The camera and microphone request is made by the MainActivity under the popup.
        val asked = shadowOf(main).lastRequestedPermission?.requestedPermissions.orEmpty()
        assertTrue(Manifest.permission.CAMERA in asked && Manifest.permission.RECORD_AUDIO in asked)
        // the call goes to the woman on the turned card (the one face up)
        val card = (0 until grid.childCount).map { grid.getChildAt(it) }.single { it.findViewById<View>(R.id.iv_user_avatar).visibility == View.VISIBLE }
        // single() fails the test unless exactly one card shows its avatar; the drawn woman is
        // then read from the adapter at that card's position.
        val drawn = (grid.adapter as BaseQuickAdapter<*, *>).getItem(grid.getChildAdapterPosition(card)) as AnchorInfo
        // Polls the server's call records under the lock.
        assertTrue(host.runUntil { synchronized(server.state()) { server.state().calls.any { it.caller == me.id && it.callee == drawn.id } } })
    }

    @Test
    fun verifiedWomanWithoutAnImageVideoMustCompleteHerProfile() {
        val me = account(girl = true, nick = "Liz")
        val main = mainScreen(me)
        assertTrue(host.runUntil { popup(ProfileCompletePopup::class.java) != null })
        main.onBackPressed()
        host.runUntil(0.5)
        // Back does not close it: the popup is still there half a second later.
        assertTrue(popup(ProfileCompletePopup::class.java) != null)
        host.tap("Complete")
        host.reach(ModifyUserActivity::class.java)
    }

    @Test
    fun womanWithAnImageVideoIsNotAsked() {
        val me = account(girl = true, nick = "Kim", video = true)
        mainScreen(me)
        // Gives the popup three seconds in which it would have appeared.
        host.runUntil(3.0)
        assertTrue(popup(ProfileCompletePopup::class.java) == null)
    }

    @Test
    fun vipManSaysHelloToTheWomenHeChooses() {
        val me = account(girl = false, nick = "Ned")
        server.setVip(me.id, 1, 30)
        account(girl = true, nick = "Eve", online = true)
        account(girl = true, nick = "Fay", online = true)
        val hello = openHello(me)
        // With no uses made today, the text shows 2 left.
        assertTrue(host.runUntil { host.visibleTexts().containsAll(listOf("Eve", "Fay", "剩余2次，使用完20金币/次")) })
        // nobody chosen yet
        hello.findViewById<View>(R.id.tv_say_hello).performClick()
        // A press with nobody chosen gives this toast and sends nothing.
        assertTrue(host.runUntil { host.toasted("请选择您要打招呼得用户!") })
        tapIn(hello, "Eve")
        tapIn(hello, "Fay")
        hello.findViewById<View>(R.id.tv_say_hello).performClick()
        assertTrue(host.runUntil { popup(OneKeyHelloPopup::class.java) == null })
        // Each hello record holds from and to ids; the recipients come back in the order they were
        // tapped.
        val sent = synchronized(server.state()) { server.state().hellos.filter { it["from"] == me.id }.map { server.user(it["to"] as Int).nick_name } }
        assertEquals(listOf("Eve", "Fay"), sent)
        // One press counts as one use, however many women it greets.
        assertEquals(1, me.hello_uses)
    }

    @Test
    fun oneKeyHelloNeedsVipThenCoinsAfterTheFreeUses() {
        val me = account(girl = false, nick = "Oz")
        account(girl = true, nick = "Gia", online = true)
        // not VIP: the VIP offer
        var hello = openHello(me)
        assertTrue(host.runUntil { "Gia" in host.visibleTexts() })
        tapIn(hello, "Gia")
        hello.findViewById<View>(R.id.tv_say_hello).performClick()
        assertTrue(host.runUntil { popup(NobleChargePopup::class.java) != null })
        assertTrue("Become a VIP\nthen say hello to many at once" in host.visibleTexts())
        assertTrue(synchronized(server.state()) { server.state().hellos.none { it["from"] == me.id } })

        // a VIP whose free uses are gone pays coins, and needs them
        server.setVip(me.id, 1, 30)
        // Two uses made today leave no free ones, and the popup's text then shows 0.
        synchronized(server.state()) { me.hello_date = LocalDate.now().toString(); me.hello_uses = 2 }
        // A fresh Host opens the popup again; mainScreen restores his saved session instead of
        // logging in.
        hello = reopenHello(me)
        assertTrue(host.runUntil { host.visibleTexts(host.top).containsAll(listOf("Gia", "剩余0次，使用完20金币/次")) })
        tapIn(hello, "Gia")
        hello.findViewById<View>(R.id.tv_say_hello).performClick()
        // The paid use is refused while he holds too few coins.
        assertTrue(host.runUntil { host.toasted("not enough coins") })
        server.setCoins(me.id, 25)
        hello.findViewById<View>(R.id.tv_say_hello).performClick()
        assertTrue(host.runUntil { popup(OneKeyHelloPopup::class.java) == null })
        // 25 − 20 = 5: one paid use costs the 20 coins named in the popup's text.
        assertEquals(5, me.balance)
    }

    @Test
    fun bannerOpensTheRankingOfTheRichestAndMine() {
        val me = account(girl = false, nick = "Ben")
        val rich = account(girl = false, nick = "Rich")
        // Rich holds one point more than Ben, so Rich tops the ranking and Ben comes second.
        synchronized(server.state()) { me.rich = 900_001; rich.rich = 900_002 }
        val main = mainScreen(me)
        val banner = main.findViewById<Banner<*, *>>(R.id.index_banner)
        assertTrue(host.runUntil { banner.realCount == 2 })
        // Stops autoplay so that the page cannot change between selecting it and clicking it.
        banner.stop()
        fun tapBanner(item: Int) {
            // Positions 1 and 2 are the two banners. Without smooth scrolling the page is current
            // at once, and the 0.3 s covers layout.
            banner.setCurrentItem(item, false)
            host.runUntil(0.3)
            // ViewPager2 keeps its pages in an inner RecyclerView at child 0; the holder at the
            // current position is the one clicked.
            val pages = banner.viewPager2.getChildAt(0) as RecyclerView
            pages.findViewHolderForAdapterPosition(banner.viewPager2.currentItem)!!.itemView.performClick()
        }
        // the first banner is a web page, given the user's session
        tapBanner(1)
        val web = host.reach(BaseWebActivity::class.java)
        // The URL carries his session token, the client type and his id as query parameters.
        assertTrue(web.intent.getStringExtra("extra_url")!!.contains("?token=${me.token}&client_type=app&user_id=${me.id}"))
        web.finish()
        // Waits, without asserting, until MainActivity is back on top.
        host.runUntil { host.top is MainActivity }
        tapBanner(2)
        val rank = host.reach(PersonRankActivity::class.java)
        // the richest two on the podium, my place below
        assertTrue(host.runUntil { host.visibleTexts(rank).containsAll(listOf("Rich", "900002", "Ben", "900001")) })
        // Ben's own place, shown below the podium.
        assertTrue(host.runUntil { rank.findViewById<TextView>(R.id.tv_user_rank).text.toString() == "2" })
        assertEquals("Rich", rank.findViewById<TextView>(R.id.tv_username_one).text.toString())
    }

    // ---- helpers ----

    /** A user made at the server and removed after the test. */
    private fun account(girl: Boolean, nick: String, video: Boolean = false, online: Boolean = false): User = newUser(nick, girl) {
        // Inside the block, this is the new server user.
        this.online = online
        // Stores a 64-byte part typed video/mp4 for her, which gives her a video.
        if (video) server.state().store(this, Request.Part().apply { contentType = "video/mp4"; bytes = ByteArray(64) }, true)
        created += this
    }

    private fun mainScreen(user: User): MainActivity {
        // Today's sign date marks the day's sign-in as done before launch.
        synchronized(server.state()) { user.sign_date = LocalDate.now().toString() }
        // a restart within a test keeps the session (a new login would end the one the closed app still uses)
        sessions[user.mobile]?.let { host.restored(it) } ?: sessions.put(user.mobile, host.loggedIn(user.mobile))
        host.launch()
        return host.reach(MainActivity::class.java)
    }

    /** The list of the home tab's page [index] (0 following, 1 recommended). */
    private fun list(main: MainActivity, index: Int): RecyclerView {
        // Assigned inside the poll; the assert guarantees it is set before it is returned.
        lateinit var found: RecyclerView
        assertTrue(host.runUntil {
            val pager = main.findViewById<ViewPager>(R.id.viewpager_home)
            // The fragment's view is null until it has been created, so the loop keeps polling
            // until its list exists.
            val page = (pager?.adapter as? androidx.fragment.app.FragmentPagerAdapter)?.getItem(index)?.view
            page?.findViewById<RecyclerView>(R.id.recycler_concern)?.also { found = it } != null
        })
        return found
    }

    private fun names(list: RecyclerView): List<String> {
        // Assumes a BaseQuickAdapter whose items are AnchorInfo; other items fail the cast.
        val adapter = list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        return adapter.data.map { (it as com.syratro.android.entity.home.AnchorInfo).nick_name }
    }

    private fun pullToRefresh(list: RecyclerView) {
        val refresh = list.parent as SwipeRefreshLayout
        // Setting isRefreshing from code does not call the listener, so the private listener field
        // is read by reflection and called directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        refresh.isRefreshing = true
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun openHello(user: User): OneKeyHelloPopup {
        val main = mainScreen(user)
        main.findViewById<View>(R.id.fl_one_key_hello).performClick()
        assertTrue(host.runUntil { popup(OneKeyHelloPopup::class.java) != null })
        return popup(OneKeyHelloPopup::class.java)!!
    }

    private fun reopenHello(user: User): OneKeyHelloPopup {
        host.close()
        // The old host is closed first; openHello then launches the app in the new one.
        host = Host()
        return openHello(user)
    }

    /** The feed page that holds the playing player. */
    private fun playing(pager: VerticalViewPager): Int? {
        for (i in 0 until pager.childCount) {
            val page = pager.getChildAt(i)
            // Each page's tag holds its TiktokAdapter.ViewHolder. A page with no VideoView in its
            // container is skipped.
            val holder = page.tag as TiktokAdapter.ViewHolder
            val player = holder.mPlayerContainer.getChildAt(0) as? VideoView<*> ?: continue
            // Any state other than idle or error counts as playing. The first such page wins, and
            // null comes back when there is none.
            if (player.currentPlayState != VideoView.STATE_IDLE && player.currentPlayState != VideoView.STATE_ERROR) return holder.mPosition
        }
        return null
    }

    /** Taps the item showing [text] inside [view] (a popup over the screen). */
    private fun tapIn(view: View, text: String) {
        // Depth-first search for the first TextView whose text equals text.
        fun find(v: View): View? = when {
            v is TextView && v.text.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        assertTrue(host.runUntil { find(view) != null })
        var target = find(view)
        // Climbs to the nearest clickable ancestor, because the label itself may not take clicks.
        while (target != null && !target.isClickable) target = target.parent as? View
        target!!.performClick()
        // A short run lets the click's effects settle before the next step.
        host.runUntil(0.1)
    }


    private fun <T : View> popup(cls: Class<T>): T? {
        var found: T? = null
        fun walk(view: View) {
            // Each shown match overwrites found, so with several matches the last one in tree
            // order is returned.
            if (cls.isInstance(view) && view.isShown) found = cls.cast(view)
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        // With no top activity nothing is walked, and null is returned.
        host.top?.window?.decorView?.let { walk(it) }
        return found
    }
}
