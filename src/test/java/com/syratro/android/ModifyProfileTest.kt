/*
 * Tests of the profile edit screen reached through the Mine tab's Edit entry: nickname, location,
 * birthday, gallery photos and video, labels, job, constellation and the ed_modify_wechat field.
 * Pickers are driven by setting the value of the visible NumberPickers in the window and tapping
 * OK, and each save is checked against the server's stored User. For photos, the MediaStand
 * content provider serves PNG files written to the cache dir as the phone's media store. The test
 * clicks the Matisse picker's grid and hands the picker's result back to the edit screen itself
 * through Robolectric's shadow. Gallery contents are read from the server's stored files, filtered
 * by owner and gallery flag.
 */
package com.syratro.android

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syratro.android.host.Host
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.mine.ModifyUserActivity
import com.syratro.android.ui.activity.video.VideoRecorderActivity
import com.syratro.backend.Request
import com.syratro.backend.State
import com.syratro.backend.User
import com.zhihu.matisse.ui.MatisseActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import java.util.Calendar
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ModifyProfileTest {
    private val host = Host()
    private val server = Host.server

    @After
    fun tearDown() = host.close()


    /** Mine tab → "Edit". */
    private fun editScreen(user: User): ModifyUserActivity {
        host.loggedIn(user.mobile)
        host.launch()
        val main = host.reach(MainActivity::class.java)
        host.tap("Mine", main)
        host.tap("Edit", main)
        return host.reach(ModifyUserActivity::class.java)
    }

    private fun wheels(activity: Activity): List<NumberPicker> {
        // Collects every shown NumberPicker depth-first in view order, so in a two-wheel dialog
        // index 0 is the first wheel, e.g. province before city.
        fun find(view: View): List<NumberPicker> = when {
            !view.isShown -> emptyList()
            view is NumberPicker -> listOf(view)
            view is ViewGroup -> (0 until view.childCount).flatMap { find(view.getChildAt(it)) }
            else -> emptyList()
        }
        return find(activity.window.decorView)
    }

    private fun pickBirthday(activity: Activity, age: Int) {
        activity.findViewById<View>(R.id.tv_age).performClick()
        // The first wheel is the birth year, set to this year minus age, so the age is exact by
        // year only.
        wheels(activity).first().value = Calendar.getInstance().get(Calendar.YEAR) - age
        host.tap("OK", activity)
    }


    private fun gallery(user: User) = synchronized(server.state()) {
        // Content types of this user's files marked as gallery, read under the state lock; tests
        // count the ones starting with image.
        server.state().files.values.filter { it.user_id == user.id && it.gallery }.map { it.contentType }
    }

    /**
     * Item count of the gallery list's adapter; !! fails if no adapter is set.
     */
    private fun items(edit: Activity) = edit.findViewById<RecyclerView>(R.id.recycler_gallery).adapter!!.itemCount

    @Test
    fun userEditsAndSavesTheProfile() {
        val me = newUser("Oscar")
        val edit = editScreen(me)
        assertEquals("Oscar", edit.findViewById<EditText>(R.id.ed_nickname).text.toString())
        edit.findViewById<EditText>(R.id.ed_nickname).setText("Oscar Wu")
        edit.findViewById<View>(R.id.tv_location).performClick()
        // Province index 5 and city index 1 of the two wheels give the Zhejiang Ningbo checked
        // next.
        wheels(edit).let { it[0].value = 5; it[1].value = 1 }
        host.tap("OK", edit)
        assertEquals("Zhejiang Ningbo", edit.findViewById<TextView>(R.id.tv_location).text.toString())
        pickBirthday(edit, 30)
        host.tap("Save", edit)
        assertTrue(host.runUntil { edit.isFinishing })
        val saved = server.user(me.id)
        // State.age turns the saved birthday back into an age, which must be the 30 picked.
        assertEquals(listOf("Oscar Wu", "Zhejiang", "Ningbo", 30), listOf(saved.nick_name, saved.province, saved.city, State.age(saved.birthday)))
    }

    @Test
    fun saveChecksTheAgeAndTheServerChecksTheName() {
        val me = newUser("Pete")
        val edit = editScreen(me)
        // 16 is under the 18 minimum, so Save is refused on the device with a toast, and the
        // server keeps newUser's default birthday.
        pickBirthday(edit, 16)
        host.tap("Save", edit)
        assertTrue(host.runUntil { host.toasted("Age cannot be empty and must be 18 or over") })
        assertFalse(edit.isFinishing)
        assertEquals("1996-05-05", server.user(me.id).birthday)
        // a nickname the server refuses: its message, nothing kept
        pickBirthday(edit, 20)
        // With an adult age the local check passes, so this nickname reaches the server, which
        // refuses it; nothing is stored, not even the new birthday.
        edit.findViewById<EditText>(R.id.ed_nickname).setText("porn king")
        host.tap("Save", edit)
        assertTrue(host.runUntil { host.toasted("nickname is not allowed") })
        assertEquals("Pete" to "1996-05-05", server.user(me.id).let { it.nick_name to it.birthday })
        assertFalse(edit.isFinishing)
    }

    @Test
    fun profileWithoutABirthdayAsksForOne() {
        // setup clears newUser's default birthday, so the age field starts empty and Save must be
        // refused.
        val edit = editScreen(newUser("Nil") { birthday = null })
        assertEquals("", edit.findViewById<TextView>(R.id.tv_age).text.toString())
        host.tap("Save", edit)
        assertTrue(host.runUntil { host.toasted("Age cannot be empty and must be 18 or over") })
        assertFalse(edit.isFinishing)
    }

    @Test
    fun galleryPhotosAndDelete() {
        val me = newUser("Quinn")
        val dir = File(host.app.cacheDir, "media").apply { mkdirs() }
        // Two PNGs on disk become the media store's images, and the provider is registered under
        // the media authority before the edit screen opens the picker.
        MediaStand.files = listOf(png(File(dir, "a.png")), png(File(dir, "b.png")))
        Robolectric.buildContentProvider(MediaStand::class.java).create("media")
        val edit = editScreen(me)
        // two photos from the album
        host.tap("Upload photo", edit)
        // Picks grid positions 0 and 1 and confirms; both uploads must then reach the server as
        // image files and show in the list.
        pick(edit, 0, 1)
        assertTrue(host.runUntil { gallery(me).count { it.startsWith("image") } == 2 })
        assertTrue(host.runUntil { items(edit) == 2 })
        // delete the last photo
        val recycler = edit.findViewById<RecyclerView>(R.id.recycler_gallery)
        // Clicks the delete icon of the second item, and OK confirms, leaving one image on the
        // server and in the list.
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_delete_gallery).performClick()
        host.tap("OK", edit)
        assertTrue(host.runUntil { host.toasted("Deleted") })
        assertEquals(1, gallery(me).count { it.startsWith("image") })
        assertTrue(host.runUntil { items(edit) == 1 })
    }

    @Test
    fun videoRecorderOpensAndPhotosStopAtSeven() {
        val me = newUser("Ross")
        synchronized(server.state()) {
            // Seven images are stored directly as this user's gallery files, and with seven the
            // photo upload entry must be disabled.
            repeat(7) { server.state().store(me, Request.Part().apply { contentType = "image/png"; bytes = ByteArray(8) }, true) }
        }
        val edit = editScreen(me)
        assertTrue(host.runUntil { items(edit) == 7 })
        assertFalse(edit.findViewById<View>(R.id.tv_upload_img).isEnabled)
        // the recorder opens; its back button returns without a video
        host.tap("Upload video", edit)
        host.tap("Record video", edit)
        val recorder = host.reach(VideoRecorderActivity::class.java)
        // The recorder's back control returns to the edit screen, and the gallery still holds
        // exactly the seven images, with no video added.
        host.tap("<", recorder)
        assertTrue(host.runUntil { host.top === edit })
        assertEquals(7, gallery(me).size)
    }

    @Test
    fun womanSetsLabelsJobAndConstellation() {
        val me = newUser("Sara", girl = true)
        synchronized(server.state()) {
            // One stored gallery video is enough for the screen to disable uploading a second.
            server.state().store(me, Request.Part().apply { contentType = "video/mp4"; bytes = ByteArray(8) }, true)
        }
        val edit = editScreen(me)
        assertTrue(host.runUntil { items(edit) == 1 })
        // her video is in the gallery: no second one
        assertFalse(edit.findViewById<View>(R.id.tv_upload_video).isEnabled)
        edit.findViewById<View>(R.id.tv_modify_label).performClick()
        assertTrue(host.runUntil { "Elegant" in host.visibleTexts(edit) })
        // The picked labels are saved as ids in beauty_tags, not as names, which is why the final
        // check expects listOf(2, 4).
        host.tap("Elegant", edit)
        host.tap("Cute", edit)
        host.tap("Confirm", edit)
        edit.findViewById<View>(R.id.tv_modify_occupation).performClick()
        assertTrue(host.runUntil { "Designer" in host.visibleTexts(edit) })
        host.tap("Designer", edit)
        edit.findViewById<View>(R.id.tv_modify_constellation).performClick()
        assertTrue(host.runUntil { "Gemini" in host.visibleTexts(edit) })
        host.tap("Gemini", edit)
        edit.findViewById<EditText>(R.id.ed_modify_wechat).setText("sara_w")
        host.tap("Save", edit)
        assertTrue(host.runUntil { edit.isFinishing })
        val saved = server.user(me.id)
        assertEquals(listOf("Designer", "Gemini", "sara_w", listOf(2, 4)), listOf(saved.job, saved.constellation, saved.weixin, saved.beauty_tags))
    }

    /** In the album picker the edit screen opened: picks the items at [positions] and confirms; the result goes back. */
    private fun pick(edit: Activity, vararg positions: Int) {
        // Waits for the Matisse screen and finds its first GridView depth-first; items are clicked
        // as grid children by position, so each position must already be laid out.
        val picker = host.reach(MatisseActivity::class.java)
        val grid = picker.findViewById<View>(android.R.id.content).let { content ->
            fun find(view: View): GridView? = view as? GridView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(content)!!
        }
        for (p in positions) grid.performItemClick(grid.getChildAt(p), p, p.toLong())
        host.tap("OK", picker)
        // The picker's result code and intent are read from its shadow and delivered to the edit
        // screen with receiveResult.
        val result = shadowOf(picker)
        shadowOf(edit).receiveResult(Intent(edit, MatisseActivity::class.java), result.resultCode, result.resultIntent)
    }

    private fun png(file: File) = file.apply {
        // Writes a blank 8×8 RGB PNG into the file and returns the file.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this)
    }

    /** The phone's media store: lists [files] as its images and videos. */
    class MediaStand : ContentProvider() {
        /**
         * Filled by the test before the provider is queried; it lives in the companion so the
         * provider instance Robolectric builds can read it.
         */
        companion object {
            var files = listOf<File>()
        }

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            // One provider answers both kinds: a uri containing video selects the .mp4 files, and
            // any other uri selects the rest.
            val video = uri.toString().contains("video")
            // The projection must list five columns in row order (1-based id, mime type, path,
            // size and a fifth value that is 5000 for videos and the size otherwise), since
            // MatrixCursor.addRow needs one value per column.
            val cursor = MatrixCursor(projection)
            files.forEachIndexed { i, f ->
                if (f.name.endsWith(".mp4") == video) cursor.addRow(arrayOf<Any>(i + 1L, if (video) "video/mp4" else "image/png", f.path, f.length(), if (video) 5000L else f.length()))
            }
            return cursor
        }

        /**
         * Writes do nothing here: insert returns null and delete and update report zero rows.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
