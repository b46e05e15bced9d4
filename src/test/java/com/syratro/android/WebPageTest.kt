/*
 * Exercises the in-app web page opened from the home banner, calling the page's script interface
 * directly instead of running the page's script. The page's goTask commands are read from the HTML
 * the server serves, then each is invoked to check which screen or tab follows, ending with
 * logout. Other tests check sharing through the share service and saving the page's picture into
 * the Gallery provider installed by Host. openBanner, webkit and page are meant to be used in that
 * order: the page's interface is only reachable once the banner has opened BaseWebActivity.
 */
package com.syratro.android

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.youth.banner.Banner
import android.webkit.WebView
import com.syratro.android.host.Host
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.dynamic.PublishDynamicActivity
import com.syratro.android.ui.activity.login.BaseWebActivity
import com.syratro.android.ui.activity.login.OneKeyLoginActivity
import com.syratro.android.ui.activity.mine.ModifyUserActivity
import com.syratro.android.ui.activity.wallet.recharge.RechargeActivity
import com.syratro.android.ui.fragment.IndexFragment
import com.syratro.android.ui.fragment.dynamic.DynamicFragment
import com.syratro.android.ui.fragment.message.MessageFragment1
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private val host = Host()
    private val server = Host.server

    @After
    fun tearDown() = host.close()

    @Test
    fun bannerPageCommandsOpenTheAppsScreens() {
        val me = newMan()
        val main = main()
        var web = openBanner(main)
        val url = shadowOf(webkit(web)).lastLoadedUrl
        // The loaded URL must begin with the server's files path for the welcome page carrying the
        // logged-in user's token.
        assertTrue(url, url.startsWith(server.baseUrl().replace("/api/app/", "/files/seed-welcome.html?token=${UserDao.userToken}")))
        assertTrue(url.endsWith("?token=${UserDao.userToken}"))
        // the page the server serves, its buttons as its script calls the app
        val tasks = Regex("goTask\\('(\\w+)'\\)").findAll(URL(url).readText()).map { it.groupValues[1] }.toList()
        assertEquals(listOf("POST_NEW", "POST_LIST", "RECHARGE_AMOUNT", "LOGIN_OUT", "HOME", "MESSAGE", "USER_MODIFY_PROFILE"), tasks)

        // Each of these commands opens a screen. Finishing it brings the web page back for the
        // next command.
        for ((task, screen) in listOf("POST_NEW" to PublishDynamicActivity::class.java, "RECHARGE_AMOUNT" to RechargeActivity::class.java,
                "USER_MODIFY_PROFILE" to ModifyUserActivity::class.java)) {
            page(web).goTask(task)
            host.reach(screen).finish()
        }
        // the tab commands close the page on the tab asked for
        for ((task, tab) in listOf("POST_LIST" to DynamicFragment::class.java, "MESSAGE" to MessageFragment1::class.java,
                "HOME" to IndexFragment::class.java)) {
            page(web).goTask(task)
            // A tab command must both close the web page and leave the asked-for tab's fragment
            // visible on the main screen.
            assertTrue(task, host.runUntil { web.isFinishing && main.supportFragmentManager.fragments.any { tab.isInstance(it) && it.isVisible } })
            // The page is reopened for the next tab command. After HOME, the line below reopens it
            // anyway.
            if (task != "HOME") web = openBanner(main)
        }

        web = openBanner(main)
        page(web).goTask("LOGIN_OUT")
        host.reach(OneKeyLoginActivity::class.java)
        // LOGIN_OUT must clear the user's token on the server, not only show the login screen.
        assertNull(server.user(me).token)
    }

    @Test
    fun pageSharesThroughTheShareService() {
        newMan()
        val web = openBanner(main())
        val picture = server.baseUrl().replace("/api/app/", "/files/seed-share.png")
        val link = """{"url":"https://h5.app.example/invite","title":"Join me","description":"Chat","image":"$picture"}"""
        page(web).handleShare("wxFriend", link)
        // The WeChat share refusal is checked without waiting, so the toast must already be there
        // when the call returns.
        assertTrue(host.toasted("WeChat sharing is unavailable"))
        // no QQ on this phone: the share service says so
        page(web).handleShare("qqFriend", link)
        assertTrue(host.runUntil { host.toasted("The QQ client is not installed") })
    }

    @Test
    fun pageSavesItsPictureToTheGallery() {
        newMan()
        val web = openBanner(main())
        val picture = server.baseUrl().replace("/api/app/", "/files/seed-poster.png")
        page(web).handleShareImage("downloadImage", """{"url":"https://h5.app.example/invite","title":"Poster","image":"$picture"}""")
        assertTrue(host.runUntil { host.toasted("Picture saved to the gallery") })
        // the same saving as the picture viewer's (FeedTest): the page's picture is the one kept
        val saved = ImageIO.read(host.gallery.pictures.single().second)
        val served = ImageIO.read(URL(picture))
        assertEquals(served.width, saved.width)
        // Compares the blue, green and red bytes of pixel (9, 9) within a tolerance of 3, allowing
        // for re-encoding when saving.
        for (c in listOf(0, 8, 16)) assertEquals((served.getRGB(9, 9) shr c and 0xff).toDouble(), (saved.getRGB(9, 9) shr c and 0xff).toDouble(), 3.0)
    }

    // ---- helpers ----

    private fun newMan(): Int = newUser("Web").also { host.loggedIn(it.mobile) }.id

    private fun main(): MainActivity {
        host.launch()
        return host.reach(MainActivity::class.java)
    }

    /** Taps the home tab's first banner, which links to the server's welcome page. */
    private fun openBanner(main: MainActivity): BaseWebActivity {
        // Selects the home tab so the banner is shown.
        main.findViewById<View>(R.id.fl_main_index).performClick()
        val banner = main.findViewById<Banner<*, *>>(R.id.index_banner)
        assertTrue(host.runUntil { banner.isShown && banner.realCount > 0 })
        // Stopping autoplay keeps the current item from moving before the click.
        banner.stop()
        // Position 1 is taken as the first real banner item, and it is set without animation.
        banner.setCurrentItem(1, false)
        // A short run lets the pager lay out and bind the item at the new position.
        host.runUntil(0.3)
        // ViewPager2's first child is its internal RecyclerView, from which the current page's
        // view holder is fetched.
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        pages.findViewHolderForAdapterPosition(banner.viewPager2.currentItem)!!.itemView.performClick()
        return host.reach(BaseWebActivity::class.java)
    }

    /** The platform WebView inside the page's TBS WebView (no X5 core on this phone). */
    private fun webkit(web: BaseWebActivity): WebView =
        web.findViewById<com.tencent.smtt.sdk.WebView>(R.id.web_view).view as WebView

    /** The page's script side: the object the page calls as window.Android. */
    private fun page(web: BaseWebActivity) = shadowOf(webkit(web)).getJavascriptInterface("Android") as BaseWebActivity.WebAppInterface

}
