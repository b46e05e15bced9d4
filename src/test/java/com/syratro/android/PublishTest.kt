/*
 * Robolectric tests of publishing a post from the Moments tab, checking both the publish screen
 * and the posts the shared server stores. openMoments logs a user in and waits until the VIP level
 * has loaded, and openPublisher taps the publish button from there. Each test then fills in the
 * form. pick and returnResult play the part of screens the tests do not run: they take the
 * start-for-result request recorded by a Robolectric shadow and deliver a result to the requesting
 * activity. A server setting changed by a test is set back in a finally block, because the server
 * is shared.
 */
package com.syratro.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.syratro.android.host.Host
import com.syratro.android.model.user.UserDao
import com.syratro.android.record.FileUtil
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.dynamic.LocationMapActivity
import com.syratro.android.ui.activity.dynamic.PublishDynamicActivity
import com.syratro.android.ui.activity.dynamic.SoundRecordActivity
import com.syratro.android.ui.activity.dynamic.TopicActivity
import com.syratro.backend.User
import com.zhihu.matisse.Matisse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Publishing a post from the feed tab: the VIP gate, text, pictures, a video, a location, voice and topics. */
@RunWith(RobolectricTestRunner::class)
class PublishTest {
    private val host = Host()
    private val server = Host.server

    @After
    fun tearDown() = host.close()

    @Test
    fun aManWithoutVipMeetsTheGate() {
        // Dan is a new user without VIP, so the publish button must show the gate text and never
        // open the publisher.
        val me = newUser("Dan")
        val main = openMoments(me)
        main.findViewById<View>(R.id.iv_publish_dynamic).performClick()
        assertTrue(host.runUntil { host.visibleTexts(main).any { "只有VIP才能发布动态" in it } })
        // The extra half-second makes sure the publisher does not open late.
        host.runUntil(0.5)
        assertFalse(host.top is PublishDynamicActivity)
    }

    @Test
    fun withTheThresholdOffAManWithoutVipMayPublish() {
        // Turns off the server setting that gates publishing on VIP; the finally block turns it
        // back on so later tests still meet the gate.
        server.setSetting("enabled_vip_threshold", false)
        try {
            // The check is openPublisher's own reach of PublishDynamicActivity.
            openPublisher(newUser("Hal"))
        } finally {
            server.setSetting("enabled_vip_threshold", true)
        }
    }

    @Test
    fun aWomanPublishesTextPicturesAndALocation() {
        val me = newUser("Eva", girl = true)
        val publish = openPublisher(me)
        // Publishing an empty form must be refused with a toast.
        publish.findViewById<View>(R.id.tv_publish).performClick()
        assertTrue(host.runUntil { host.toasted("Write something or add images or a video") })

        // The user id in the text makes this post's content unique on the shared server.
        publish.findViewById<EditText>(R.id.ed_publish_content).setText("Sunny day ${me.id}")
        // Picking two pictures must add two children to the media row.
        pick(publish, R.id.tv_publish_image, (1..2).map { host.picture("day$it.png") })
        assertEquals(2, publish.findViewById<LinearLayout>(R.id.ll_publish_media).childCount)

        // The location control starts out labelled with the no-location text, and tapping it opens
        // the map screen.
        host.tap("Do not show location", publish)
        val location = host.reach(LocationMapActivity::class.java)
        val places = location.findViewById<RecyclerView>(R.id.recycler_location)
        // At least two rows are expected: the fixed "Do not show location" and "Chongqing"
        // entries.
        assertTrue(host.runUntil { places.childCount >= 2 })
        assertTrue(host.visibleTexts(location).containsAll(listOf("Do not show location", "Chongqing")))
        // a search (AMap's, out of reach here) keeps the two fixed places first
        location.findViewById<EditText>(R.id.ed_search_location).setText("Hotpot")
        assertTrue(host.runUntil { places.childCount >= 2 })
        // Filtering the visible texts to the two fixed names and comparing them as a list checks
        // their order after the search.
        assertEquals(listOf("Do not show location", "Chongqing"), host.visibleTexts(location).filter { it == "Chongqing" || it == "Do not show location" })
        host.tap("Chongqing", location)
        host.tap("Done", location)
        assertTrue(host.runUntil { host.top === publish })
        // The result set on the location screen is handed to the publisher here; the label check
        // that follows relies on it.
        returnResult(location, publish)
        assertTrue("Chongqing" in host.visibleTexts(publish))

        publish.findViewById<View>(R.id.tv_publish).performClick()
        // The publisher finishing is taken as the sign that the post was accepted.
        assertTrue(host.runUntil { publish.isFinishing })
        assertTrue(host.toasted("Post published"))
        // posts.last() is read as this test's post, so nothing else may post in between.
        val post = server.state().posts.last()
        assertEquals(me.id to "Sunny day ${me.id}", post.user_id to post.content)
        // This test expects type 1 for a picture post, with both pictures stored as files.
        assertEquals(1 to 2, post.type to post.files.size)
        assertEquals("Chongqing", post.city)
        assertTrue(post.files.all { server.state().files[it]!!.contentType.startsWith("image") })
    }

    @Test
    fun aVipManPublishesAVideo() {
        val me = newUser("Gus")
        server.setVip(me.id, 1, 30)
        val publish = openPublisher(me)
        // A 256-byte file with bytes 0 to 255 serves as the clip; only its path goes to the
        // picker.
        val clip = File(host.app.cacheDir, "clip.mp4").apply { writeBytes(ByteArray(256) { it.toByte() }) }
        pick(publish, R.id.tv_publish_video, listOf(clip.path))
        publish.findViewById<View>(R.id.tv_publish).performClick()
        assertTrue(host.runUntil { publish.isFinishing })
        val post = server.state().posts.last()
        // This test expects type 2 for a video post.
        assertEquals(me.id to 2, post.user_id to post.type)
        assertEquals("video/mp4", server.state().files[post.files.single()]!!.contentType)
        // No location was picked, so city stays null.
        assertNull(post.city)
    }

    @Test
    fun theVoiceRecorderRecordsAndPlaysBackAndTopicsOpen() {
        val me = newUser("Ada", girl = true)
        val publish = openPublisher(me)
        host.tap("Voice", publish)
        val recorder = host.reach(SoundRecordActivity::class.java)
        // Counted before recording, so exactly one new WAV file can be asserted afterwards.
        val before = FileUtil.getWavFiles().size
        recorder.findViewById<View>(R.id.iv_record).performClick()
        assertTrue("Recording…" in host.visibleTexts(recorder))
        // Records for 0.3 s of run time before the second tap stops it.
        host.runUntil(0.3)
        recorder.findViewById<View>(R.id.iv_record).performClick()
        assertTrue(host.visibleTexts(recorder).contains("播放"))
        assertTrue(recorder.findViewById<View>(R.id.container_success).isShown)
        val wav = FileUtil.getWavFiles()
        assertEquals(before + 1, wav.size)
        // The first four bytes of the first listed WAV file must read "RIFF".
        assertEquals("RIFF", String(wav[0].readBytes().copyOf(4)))

        // Registers the file with ShadowMediaPlayer with a 1000 ms duration and no preparation
        // delay, so the third tap can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav[0].path), ShadowMediaPlayer.MediaInfo(1000, 0))
        recorder.findViewById<View>(R.id.iv_record).performClick()
        assertTrue(host.visibleTexts(recorder).contains("Play"))
        // Re-recording must hide the success panel again.
        recorder.findViewById<View>(R.id.iv_rerecord).performClick()
        assertFalse(recorder.findViewById<View>(R.id.container_success).isShown)
        recorder.finish()

        assertTrue(host.runUntil { host.top === publish })
        host.tap("Topics", publish)
        host.reach(TopicActivity::class.java)
    }

    // ---- helpers ----


    private fun openMoments(me: User): MainActivity {
        host.loggedIn(me.mobile)
        host.launch()
        val main = host.reach(MainActivity::class.java)
        host.tap("Moments", main)
        assertTrue(host.runUntil { !UserDao.userVipLevel.isNullOrEmpty() })
        return main
    }

    /** From launch: Moments, then the publish button (storage and camera allowed). */
    private fun openPublisher(me: User): PublishDynamicActivity {
        openMoments(me).findViewById<View>(R.id.iv_publish_dynamic).performClick()
        return host.reach(PublishDynamicActivity::class.java)
    }

    /** Taps [button], and the picker's own screen is played here: [paths] chosen. */
    private fun pick(activity: Activity, button: Int, paths: List<String>) {
        // The button starts the picker for a result, and the shadow keeps that request.
        activity.findViewById<View>(button).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // Also takes the same start off the application shadow's queue.
        shadowOf(host.app).nextStartedActivity
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, ArrayList(paths)))
        // A short run lets the activity handle the chosen paths.
        host.runUntil(0.2)
    }

    /** Android hands the result of [from] to [to], the screen that started it for a result. */
    private fun returnResult(from: Activity, to: Activity) {
        val request = shadowOf(to).nextStartedActivityForResult
        // The result code and intent are read from the finished screen's shadow and delivered
        // against the request that started it.
        shadowOf(to).receiveResult(request.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
        host.runUntil(0.1)
    }


}
