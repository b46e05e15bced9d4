/*
 * Covers the feed tabs: the following tab's recommendations, the discovery and news lists, likes,
 * the post menu, video and picture viewers, the list of one's own posts, and the server's paging
 * and ownership rules. Posts are written straight into the shared server state through post, with
 * generated PNG pictures or a dummy video file. Their contents carry the viewer's id so rows can
 * be found among posts from other tests. openFeed launches the app into a tab and returns its
 * FindDynamicFragment. rowOf and viewsOf then find rows by their visible text.
 */
package com.syratro.android

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dueeeke.videoplayer.player.VideoView
import com.github.chrisbanes.photoview.PhotoView
import com.syratro.android.host.Host
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.mine.ComplaintActivity
import com.syratro.android.ui.activity.mine.DynamicActivity
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.activity.mine.ViewBigImageActivity
import com.syratro.android.ui.activity.dynamic.VideoPreviewActivity
import com.syratro.android.ui.adapter.dynamic.DynamicAdapter
import com.syratro.android.ui.fragment.dynamic.DynamicFragment
import com.syratro.android.ui.fragment.dynamic.FindDynamicFragment
import com.syratro.android.ui.fragment.me.UserVideoFragment
import com.syratro.backend.Request
import com.syratro.backend.State
import com.syratro.backend.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.net.URL
import javax.imageio.ImageIO

/** The feed tab: following and discovery lists, likes, the post menu, media, and my own posts. */
@RunWith(RobolectricTestRunner::class)
class FeedTest {
    /**
     * A fresh Host per test instance, closed in tearDown.
     */
    private val host = Host()
    private val server = Host.server

    @After
    fun tearDown() = host.close()

    @Test
    fun followingTabRecommendsUsersUntilOneIsFollowedThenShowsTheirPosts() {
        val me = newUser("Ken")
        val mia = server.user(1002)
        post(mia, "Mia at the beach ${me.id}", pictures = 1)
        val following = openFeed(me, "关注")
        assertTrue(host.runUntil { rowOf(following.recycler_find_follow, "Mia") != null })
        val names = host.visibleTexts()
        assertTrue(names.containsAll(listOf("Recommended", "Mia", "Zoe")))
        assertFalse("a man is recommended women", "Leo" in names)

        rowOf(following.recycler_find_follow, "Mia")!!.findViewById<View>(R.id.tv_followed_state).performClick()
        assertTrue(host.runUntil { rowOf(following.recycler_find_dynamic, "Mia at the beach ${me.id}") != null })
        assertEquals(listOf(1002), server.user(me.id).following)
        assertFalse(following.recycler_find_follow.isShown)
    }

    @Test
    fun discoveryListsEveryonesPostsAndALikeIsKeptAtTheServer() {
        val me = newUser("Sam")
        val pictures = post(server.user(1002), "Three pictures ${me.id}", pictures = 3)
        val text = post(server.user(1003), "Just words ${me.id}")
        val discovery = openFeed(me, "推荐")
        assertTrue(host.runUntil { rowOf(discovery.recycler_find_dynamic, "Just words ${me.id}") != null })
        val row = rowOf(discovery.recycler_find_dynamic, "Three pictures ${me.id}")!!
        assertEquals("Mia", row.findViewById<TextView>(R.id.tv_user_nick).text.toString())
        assertEquals(3, row.findViewById<RecyclerView>(R.id.recycler_dynamic_photo).adapter!!.itemCount)
        assertEquals("Zoe", rowOf(discovery.recycler_find_dynamic, "Just words ${me.id}")!!
            .findViewById<TextView>(R.id.tv_user_nick).text.toString())

        // The row is looked up again on each call instead of keeping one view, since the list may
        // rebind its rows after a like.
        fun likes() = rowOf(discovery.recycler_find_dynamic, "Just words ${me.id}")!!.findViewById<TextView>(R.id.tv_dynamic_like)
        rowOf(discovery.recycler_find_dynamic, "Just words ${me.id}")!!.findViewById<View>(R.id.ll_like_container).performClick()
        assertTrue(host.runUntil { likes().text == "1" })
        assertEquals(listOf(me.id), text.likes)
        rowOf(discovery.recycler_find_dynamic, "Just words ${me.id}")!!.findViewById<View>(R.id.ll_like_container).performClick()
        assertTrue(host.runUntil { likes().text == "0" })
        assertTrue(text.likes.isEmpty())
        assertTrue(pictures.likes.isEmpty())

        // the third tab lists the same posts
        host.tap("发现")
        // 发现 maps to TYPE_NEWS. That page must list the same posts as discovery.
        val news = feed(FindDynamicFragment.TYPE_NEWS)
        assertTrue(host.runUntil { rowOf(news.recycler_find_dynamic, "Three pictures ${me.id}") != null })
    }

    @Test
    fun postMenuDropsAPostHereOnlyOrOpensTheReport() {
        val me = newUser("Max")
        val dull = post(server.user(1003), "Not for me ${me.id}")
        post(server.user(1002), "Reported ${me.id}")
        val discovery = openFeed(me, "推荐")
        assertTrue(host.runUntil { rowOf(discovery.recycler_find_dynamic, "Not for me ${me.id}") != null })
        rowOf(discovery.recycler_find_dynamic, "Not for me ${me.id}")!!.findViewById<View>(R.id.iv_dynamic_more).performClick()
        host.tap("不感兴趣")
        assertTrue(host.runUntil { rowOf(discovery.recycler_find_dynamic, "Not for me ${me.id}") == null })
        assertTrue(dull in server.state().posts)

        rowOf(discovery.recycler_find_dynamic, "Reported ${me.id}")!!.findViewById<View>(R.id.iv_dynamic_more).performClick()
        host.tap("投诉")
        val report = host.reach(ComplaintActivity::class.java)
        assertEquals("Post" to 1002, report.intent.getStringExtra("extra_source") to report.intent.getIntExtra("report_id", 0))
    }

    @Test
    fun aVideoPlaysMutedInTheListAndFullScreenOnATap() {
        val me = newUser("Ben")
        val clip = post(server.user(1003), "My video ${me.id}", video = true)
        // Registers a 5000 ms clip under the file's URL so the shadow media player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.state().fileUrl(clip.files[0])), ShadowMediaPlayer.MediaInfo(5000, 0))
        val discovery = openFeed(me, "推荐")
        assertTrue(host.runUntil { rowOf(discovery.recycler_find_dynamic, "My video ${me.id}") != null })
        rowOf(discovery.recycler_find_dynamic, "My video ${me.id}")!!.findViewById<View>(R.id.video_container).performClick()
        // Tapping the list video switches the fragment's player to full screen. That window must
        // then hold exactly one VideoView, shown, muted and playing.
        assertTrue(host.runUntil { discovery.mVideoView!!.isFullScreen })
        val video = host.top!!.window.decorView.viewsOf(VideoView::class.java).single()
        assertTrue(video.isShown && video.isMute)
        assertTrue(host.runUntil { video.isPlaying })
    }

    @Test
    fun theAvatarOpensThePosterWhoseVideoPlaysInThePreview() {
        val me = newUser("Roy")
        val clip = post(server.user(1003), "Zoe's clip ${me.id}", video = true)
        val discovery = openFeed(me, "推荐")
        assertTrue(host.runUntil { rowOf(discovery.recycler_find_dynamic, "Zoe's clip ${me.id}") != null })
        rowOf(discovery.recycler_find_dynamic, "Zoe's clip ${me.id}")!!.findViewById<View>(R.id.iv_user_avatar).performClick()
        val poster = host.reach(PersonCenterActivity::class.java)
        assertEquals(1003, poster.intent.getIntExtra("extra_user_id", 0))

        assertTrue(host.runUntil { poster.supportFragmentManager.fragments.any { it is UserVideoFragment } })
        host.tap(poster.getString(R.string.string_video), poster)
        val videos = poster.supportFragmentManager.fragments.filterIsInstance<UserVideoFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recycler_base)
        assertTrue(host.runUntil { videos.childCount == 1 })
        // Media info is registered only now, right before the preview needs to play this URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.state().fileUrl(clip.files[0])), ShadowMediaPlayer.MediaInfo(5000, 0))
        videos.getChildAt(0).performClick()
        val preview = host.reach(VideoPreviewActivity::class.java)
        assertEquals(server.state().fileUrl(clip.files[0]), preview.intent.getStringExtra("extra_video_path"))
        assertTrue(host.runUntil { preview.findViewById<VideoView<*>>(R.id.video_view).isPlaying })
    }

    @Test
    fun aPictureOpensFullSizeAmongThePostsPictures() {
        val me = newUser("Tim")
        val pictures = post(server.user(1002), "Pictures ${me.id}", pictures = 3)
        val viewer = secondPicture(me, "Pictures ${me.id}", 3)
        assertTrue("2/3" in host.visibleTexts(viewer))
        viewer.findViewById<ViewPager>(R.id.very_image_viewpager).currentItem = 2
        assertTrue("3/3" in host.visibleTexts(viewer))

        assertEquals(pictures.files.map { server.state().fileUrl(it) }, viewer.intent.getStringArrayListExtra("key_imgs"))
    }

    @Test
    fun myPostsListLikeAndDelete() {
        val me = newUser("Abe")
        val first = post(me, "First of mine", pictures = 1)
        val second = post(me, "Second of mine")
        post(server.user(1002), "Not mine ${me.id}")
        host.loggedIn(me.mobile)
        host.launch()
        val main = host.reach(MainActivity::class.java)
        main.startActivity(Intent(main, DynamicActivity::class.java).putExtra("extra_user_id", me.id))
        val mine = host.reach(DynamicActivity::class.java)
        val list = mine.findViewById<RecyclerView>(R.id.recycler_mine_dynamic)
        assertTrue(host.runUntil { rowOf(list, "First of mine") != null && rowOf(list, "Second of mine") != null })
        assertEquals(2, (list.adapter as DynamicAdapter).data.size)

        rowOf(list, "First of mine")!!.findViewById<View>(R.id.ll_like_container).performClick()
        assertTrue(host.runUntil { rowOf(list, "First of mine")!!.findViewById<TextView>(R.id.tv_dynamic_like).text == "1" })
        assertEquals(listOf(me.id), first.likes)

        rowOf(list, "Second of mine")!!.findViewById<View>(R.id.iv_dynamic_more).performClick()
        host.tap("Delete")
        assertTrue(host.runUntil { rowOf(list, "Second of mine") == null })
        assertFalse(second in server.state().posts)
        assertTrue(first in server.state().posts)
    }

    @Test
    fun theServerKeepsItsRulesOnPostsAndLikes() {
        val me = newUser("Ray")
        val other = post(server.user(1002), "Hers ${me.id}")
        host.loggedIn(me.mobile)
        val api = com.syratro.android.model.api.Api.getApiService()
        assertEquals(10091, api.delDynamic(other.id).blockingFirst().code)
        assertEquals(10090, api.likeDynamic(-1).blockingFirst().code)
        assertTrue(other in server.state().posts)
        // pages of ten, newest first
        repeat(11) { post(server.user(1003), "Page item $it ${me.id}") }
        val first = api.loadDiscovery(1).blockingFirst().data.records
        val second = api.loadDiscovery(2).blockingFirst().data.records
        assertEquals(10, first.size)
        assertEquals("Page item 10 ${me.id}", first[0].content)
        assertEquals("Page item 0 ${me.id}", second[0].content)
        assertEquals("Hers ${me.id}", second[1].content)
    }

    @Test
    fun aLongPressOnAFullSizePictureSavesItToTheGallery() {
        val me = newUser("Guy")
        val pictures = post(server.user(1002), "Keep this ${me.id}", pictures = 2)
        val viewer = secondPicture(me, "Keep this ${me.id}", 2)
        val pager = viewer.findViewById<ViewPager>(R.id.very_image_viewpager)
        // The page on screen is the child whose left edge equals the pager's scroll position.
        val shown = (0 until pager.childCount).map { pager.getChildAt(it) }.single { it.left == pager.scrollX }
        assertTrue(host.runUntil { shown.findViewById<PhotoView>(R.id.zoom_image_view).drawable != null })
        shown.findViewById<PhotoView>(R.id.zoom_image_view).performLongClick()
        assertTrue(host.runUntil { host.toasted("Picture saved to the gallery") })

        // the gallery holds the second picture as the server serves it
        val (row, file) = host.gallery.pictures.single()
        assertEquals("image/jpeg", row.getAsString(MediaStore.Images.Media.MIME_TYPE))
        val served = ImageIO.read(URL(server.state().fileUrl(pictures.files[1])))
        val saved = ImageIO.read(file)
        assertEquals(served.width to served.height, saved.width to saved.height)
        // Compares the red, green and blue bytes of pixel (4,4) with a tolerance of 3, allowing
        // for JPEG loss. The second picture was made with shade 1, so both hold about 0x102058.
        for (c in listOf(0, 8, 16)) assertEquals((served.getRGB(4, 4) shr c and 0xff).toDouble(), (saved.getRGB(4, 4) shr c and 0xff).toDouble(), 3.0)
    }

    // ---- helpers ----

    /** A new account with a completed profile at the server (women verified). */

    /** A post of [author] made at the server, with pictures or a video. */
    private fun post(author: User, content: String, pictures: Int = 0, video: Boolean = false): State.Post =
        synchronized(server.state()) {
            val state = server.state()
            val files = (0 until pictures).map { state.store(author, part("image/png", png(it)), false) } +
                if (video) listOf(state.store(author, part("video/mp4", ByteArray(64)), false)) else emptyList()
            state.addPost(author, if (video) 2 else 1, content, files)
        }

    /**
     * A multipart "files" part with the given content type and bytes, as the server's store
     * expects.
     */
    private fun part(type: String, bytes: ByteArray) = Request.Part().apply {
        name = "files"
        filename = "f"
        contentType = type
        this.bytes = bytes
    }

    private fun png(shade: Int): ByteArray = ByteArrayOutputStream().also {
        val image = java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB)
        // Every pixel is 0x102030 + shade * 40, so shade 0 gives 0x102030 and shade 2 gives
        // 0x102080. Each picture of a post is a distinct flat colour.
        for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, 0x102030 + shade * 40)
        javax.imageio.ImageIO.write(image, "png", it)
    }.toByteArray()

    /** From launch: [me] logged in, the Moments tab, then the feed tab titled [tab]. */
    /** From the start, the discovery post showing [content] with its [count] pictures: the second one opened full size. */
    private fun secondPicture(me: User, content: String, count: Int): ViewBigImageActivity {
        val discovery = openFeed(me, "推荐")
        assertTrue(host.runUntil { rowOf(discovery.recycler_find_dynamic, content) != null })
        val grid = rowOf(discovery.recycler_find_dynamic, content)!!.findViewById<RecyclerView>(R.id.recycler_dynamic_photo)
        // Waits until the post's picture grid has laid out all count thumbnails before clicking
        // index 1, the second picture.
        assertTrue(host.runUntil { grid.childCount == count })
        grid.getChildAt(1).performClick()
        return host.reach(ViewBigImageActivity::class.java)
    }

    private fun openFeed(me: User, tab: String): FindDynamicFragment {
        host.loggedIn(me.mobile)
        host.launch()
        val main = host.reach(MainActivity::class.java)
        host.tap("Moments", main)
        assertTrue(host.runUntil { main.supportFragmentManager.fragments.any { it is DynamicFragment } })
        host.tap(tab, main)
        // Only the three tab labels are mapped, to types 1, 2 and 4. getValue throws for any other
        // label.
        return feed(mapOf("关注" to 1, "推荐" to 2, "发现" to 4).getValue(tab))
    }

    private fun feed(type: Int): FindDynamicFragment {
        // Uses the newest MainActivity among the host's controllers, then its single
        // DynamicFragment, then the child page whose extra_type argument matches.
        val main = host.controllers.map { it.get() }.filterIsInstance<MainActivity>().last()
        val tabs = main.supportFragmentManager.fragments.filterIsInstance<DynamicFragment>().single()
        return tabs.childFragmentManager.fragments.filterIsInstance<FindDynamicFragment>()
            .single { it.requireArguments().getInt("extra_type") == type }
    }


    /** The row of [list] showing [text]. */
    private fun rowOf(list: RecyclerView, text: String): View? = (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { row -> row.viewsOf(TextView::class.java).any { it.text.toString() == text } }

    /**
     * Depth-first search: a view that already has the type is returned without looking at its
     * children.
     */
    private fun <T : View> View.viewsOf(type: Class<T>): List<T> = when {
        type.isInstance(this) -> listOf(type.cast(this)!!)
        this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).viewsOf(type) }
        else -> emptyList()
    }

    /**
     * Both properties look the list up again on every access, through the fragment's current view.
     */
    private val FindDynamicFragment.recycler_find_follow get() = requireView().findViewById<RecyclerView>(R.id.recycler_find_follow)
    private val FindDynamicFragment.recycler_find_dynamic get() = requireView().findViewById<RecyclerView>(R.id.recycler_find_dynamic)
}
