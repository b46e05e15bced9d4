/*
 * Robolectric UI tests of another user's profile screen and of the viewer's own profile, run
 * against the server reached as Host.server. Each test puts users, uploads, gifts or ratings into
 * the server's state while holding its lock. It then drives the app through Host (log in, launch,
 * tap, reach an activity) and checks both the screen and what the server recorded. openProfile is
 * the shared route: it makes the viewer VIP and records her visit, so she is listed under
 * Visitors, then taps through to her profile. Each test ends with host.closeAfterCalls().
 */
package com.syratro.android

import android.view.View
import android.view.ViewGroup
import com.dueeeke.videoplayer.player.VideoView
import com.syratro.android.host.Host
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.call.VideoCallTiActivity
import com.syratro.android.ui.activity.mine.DynamicActivity
import com.syratro.android.ui.activity.mine.ModifyUserActivity
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.activity.mine.PersonGiftActivity
import com.syratro.android.ui.activity.mine.ReceiveCommentActivity
import com.syratro.android.ui.activity.mine.WhoSeeMeActivity
import com.syratro.backend.Request
import com.syratro.backend.State
import com.syratro.backend.User
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import android.content.Intent
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * A new Host comes with each test instance, while server is read from the Host class and so is
     * the same for every test.
     */
    private val host = Host()
    private val server = Host.server

    @After
    fun tearDown() = host.closeAfterCalls()

    /** A new account with a completed profile (a verified anchor if a woman). */

    /** A verified anchor with a beauty tag. */
    private fun woman(name: String): User = newUser(name, girl = true) { beauty_tags = mutableListOf(1) }

    /** [me] (made VIP, so visitors show) opens the Mine tab → Visitors → [her] row → her profile. */
    private fun openProfile(me: User, her: User, clock: TestScheduler? = null): PersonCenterActivity {
        // The VIP level is set at the server before login, so the app can pick it up on launch;
        // the wait on UserDao.isVip() below depends on it.
        server.setVip(me.id, 1, 30)
        // Records her as a visitor of me, keyed by her id and stamped with the server's current
        // time, under the same lock every seeding block here takes.
        synchronized(server.state()) { me.visitors[her.id] = State.now() }
        host.loggedIn(me.mobile)
        host.launch()
        val main = host.reach(MainActivity::class.java)
        // Visitors is only opened once the app has stored the VIP status.
        assertTrue(host.runUntil { UserDao.isVip() })
        host.tap("Mine", main)
        host.tap("Visitors", main)
        host.reach(WhoSeeMeActivity::class.java)
        assertTrue(host.runUntil { her.nick_name in host.visibleTexts() })
        // The test clock is installed only after the list has loaded, so only
        // computation-scheduler work requested from the profile onward runs on virtual time;
        // without a clock the profile keeps real scheduling.
        if (clock != null) RxJavaPlugins.setComputationSchedulerHandler { clock }
        host.tap(her.nick_name)
        val profile = host.reach(PersonCenterActivity::class.java)
        // "Album" appearing is taken as the sign that the profile has finished loading.
        assertTrue(host.runUntil { "Album" in host.visibleTexts() })
        return profile
    }


    @Test
    fun userViewsAProfile() {
        // Virtual time lets the call tip's 5-to-10-second window be stepped through without real
        // waiting.
        val clock = TestScheduler()
        val me = newUser("Sam") { balance = 1000 }
        val her = woman("Ruby")
        synchronized(server.state()) {
            val state = server.state()
            // One PNG and one MP4 upload, 8 bytes each, are stored for her, so her gallery must
            // end up with exactly 2 pages.
            for (type in listOf("image/png", "video/mp4")) {
                state.store(her, Request.Part().apply { contentType = type; bytes = ByteArray(8) }, true)
            }
            // Gift 1 three times and gift 3 once; the gift list checked below shows these as Rose
            // X3 and Sports car X1.
            her.gifts_received[1] = 3
            her.gifts_received[3] = 1
            // A five-star rating from user 1001 whose tag "Friendly" must appear on the profile.
            her.ratings.add(User.Rating().apply { user_id = 1001; stars = 5; tags = mutableListOf("Friendly") })
        }
        val profile = openProfile(me, her, clock)
        // the visit is kept; her name, labels, online state and gallery (video first) are shown
        assertTrue(server.user(her.id).visitors.containsKey(me.id))
        assertTrue(host.visibleTexts().containsAll(listOf("Ruby", "Profile", "Posts", "Video", "Album", "Sweet", "Follow")))
        val gallery = profile.findViewById<androidx.viewpager.widget.ViewPager>(R.id.viewpager_person_gallery)
        // 2 = the one image plus the one video stored above.
        assertEquals(2, gallery.adapter!!.count)
        // gifts received (the more icon opens all of them) and ratings
        assertTrue(host.runUntil { "Friendly" in host.visibleTexts() })
        profile.findViewById<View>(R.id.iv_more_gifts).performClick()
        host.reach(PersonGiftActivity::class.java)
        assertTrue(host.runUntil { host.visibleTexts().containsAll(listOf("Her gifts", "Rose", "X3", "Sports car", "X1")) })
        // Closing the gift list puts the profile back on top for the tip checks.
        host.top!!.finish()
        // the "call her" tip shows from the 5th second to the 10th
        assertTrue(host.runUntil { clock.advanceTimeBy(500, TimeUnit.MILLISECONDS); profile.findViewById<View>(R.id.layout_tip_call_up).isShown })
        // Another 6 s takes the clock past the 10th second; the short run after it lets the hide
        // take effect before the check.
        host.advance(clock, 6, TimeUnit.SECONDS)
        host.runUntil(0.2)
        assertFalse(profile.findViewById<View>(R.id.layout_tip_call_up).isShown)
        // a video call to her shows her gallery video while it rings
        assertTrue("对方付费" in host.openCallPopup(profile))
        host.tap("Video call", profile)
        val call = host.reach(VideoCallTiActivity::class.java)
        // The ringing screen's remote container must hold a VideoView as its first child, which is
        // her gallery video.
        assertTrue(call.findViewById<ViewGroup>(R.id.fl_surface_view_other).getChildAt(0) is VideoView<*>)
    }

    @Test
    fun ownProfileMenuAndEdit() {
        // Otto opens his own profile from the Mine tab's Profile entry rather than through
        // Visitors, so no VIP is needed.
        host.loggedIn(newUser("Otto").mobile)
        host.launch()
        val main = host.reach(MainActivity::class.java)
        host.tap("Mine", main)
        host.tap("Profile", main)
        val profile = host.reach(PersonCenterActivity::class.java)
        assertTrue(host.runUntil { "Album" in host.visibleTexts() })
        // the more menu: "Delete post" lists my posts, "Share" opens the share popup; "Edit profile" the editor
        profile.findViewById<View>(R.id.fl_center_forward).performClick()
        host.tap("Delete post", profile)
        host.reach(DynamicActivity::class.java).finish()
        // Each sub-screen is finished, and the test waits until the profile is on top again so the
        // next tap reaches it.
        assertTrue(host.runUntil { host.top === profile })
        host.tap("Edit profile", profile)
        host.reach(ModifyUserActivity::class.java).finish()
        assertTrue(host.runUntil { host.top === profile })
        // The more menu is opened again before Share is chosen.
        profile.findViewById<View>(R.id.fl_center_forward).performClick()
        host.tap("Share", profile)
        assertTrue(host.runUntil { "WeChat" in host.visibleTexts(profile) })
    }

    @Test
    fun followAndUnfollow() {
        val me = newUser("Tim")
        val her = woman("Nina")
        val profile = openProfile(me, her)
        host.tap("Follow", profile)
        // The server's following list is checked first; the button label is expected to switch
        // only after that.
        assertTrue(host.runUntil { her.id in server.user(me.id).following })
        assertTrue(host.runUntil { "Following" in host.visibleTexts(profile) })
        host.tap("Following", profile)
        assertTrue(host.runUntil { her.id !in server.user(me.id).following })
        assertTrue(host.runUntil { "Follow" in host.visibleTexts(profile) })
    }

    @Test
    fun chatUpOnceOnly() {
        val me = newUser("Ken")
        val her = woman("Lola")
        val profile = openProfile(me, her)
        profile.findViewById<View>(R.id.ll_center_chat).performClick()
        assertTrue(host.runUntil { host.toasted("Greeting sent") })
        // Checked without waiting, because the toast already shows that the server answered.
        assertTrue(her.id in server.user(me.id).chat_ups)
        // a second greeting: the server's refusal is shown
        profile.findViewById<View>(R.id.ll_center_chat).performClick()
        // The second greeting must show the server's refusal text as a toast.
        assertTrue(host.runUntil { host.toasted("you have greeted this user already") })
    }

    @Test
    fun blockAndUnblock() {
        val me = newUser("Max")
        val her = woman("Iris")
        val profile = openProfile(me, her)
        profile.findViewById<View>(R.id.fl_center_forward).performClick()
        // A fixed half-second run lets the menu show before its entries are read.
        host.runUntil(0.5)
        assertTrue(host.visibleTexts().containsAll(listOf("Share", "Block", "Report")))
        host.tap("Block", profile)
        assertTrue(host.runUntil { her.id in server.user(me.id).blacklist })
        profile.findViewById<View>(R.id.fl_center_forward).performClick()
        // Once she is blacklisted, the same menu must offer Unblock in place of Block.
        assertTrue(host.runUntil { "Unblock" in host.visibleTexts() })
        host.tap("Unblock", profile)
        assertTrue(host.runUntil { her.id !in server.user(me.id).blacklist })
    }

    @Test
    fun ratingsReceived() {
        // Cleo is the logged-in user here, and Ray and Ben each rate her with one tag.
        val me = woman("Cleo")
        val a = newUser("Ray")
        val b = newUser("Ben")
        synchronized(server.state()) {
            me.ratings.add(User.Rating().apply { user_id = a.id; stars = 4; tags = mutableListOf("Sweet voice") })
            me.ratings.add(User.Rating().apply { user_id = b.id; stars = 5; tags = mutableListOf("Patient") })
        }
        host.loggedIn(me.mobile)
        // nothing in the app opens this screen; it is started as its action does
        host.start(Intent(host.app, ReceiveCommentActivity::class.java))
        assertTrue(host.runUntil { host.visibleTexts().containsAll(listOf("Ray", "Sweet voice", "Ben", "Patient")) })
        // Tapping a rater's name must open that rater's profile.
        host.tap("Ben")
        host.reach(PersonCenterActivity::class.java)
        assertTrue(host.runUntil { "Ben" in host.visibleTexts() })
    }
}
