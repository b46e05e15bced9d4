/*
 * Exercises the report screen, reached from a feed post's menu or from a profile's more menu. The
 * tests check the screen's own validation toasts, its text and picture counters, adding and
 * removing pictures, and the record the server stores. The server-side checks are also hit
 * directly through the API service, so they can be seen without the screen. Stored reports are
 * read back from server.state().reports as maps keyed by field name. The pick helper plays the
 * Matisse picker by taking the started-for-result request and answering it with chosen paths.
 */
package com.syratro.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syratro.android.host.Host
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.mine.ComplaintActivity
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.activity.mine.ViewBigImageActivity
import com.syratro.android.ui.fragment.dynamic.DynamicFragment
import com.syratro.android.ui.fragment.dynamic.FindDynamicFragment
import com.syratro.backend.User
import com.zhihu.matisse.Matisse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Reporting a post or a profile: reasons, text, pictures and the checks on them. */
@RunWith(RobolectricTestRunner::class)
class ComplaintTest {
    /**
     * A fresh Host per test instance, closed after each test.
     */
    private val host = Host()
    private val server = Host.server

    @After
    fun tearDown() = host.close()

    @Test
    fun aPostIsReportedWithAReasonTextAndPictures() {
        val me = newUser("Ian")
        val report = reportFromFeed(me, "Rude post ${me.id}")

        submit(report)
        assertTrue(host.runUntil { host.toasted("Please select a reason for the report") })
        host.tap("Abuse", report)
        report.findViewById<EditText>(R.id.edt_content).setText("   ")
        submit(report)
        assertTrue(host.runUntil { host.toasted("Please enter the report details") })
        // Counting by user id leaves out reports from other tests on the shared server.
        assertEquals(0, server.state().reports.count { it["user_id"] == me.id })

        report.findViewById<EditText>(R.id.edt_content).setText("Insults in the text")
        assertTrue("19/50" in host.visibleTexts(report))
        pick(report, (1..3).map { host.picture("proof$it.png") })
        assertTrue("3/4" in host.visibleTexts(report))
        val thumbs = report.findViewById<RecyclerView>(R.id.recycler_complaint)
        assertTrue(host.runUntil { thumbs.childCount == 3 })
        thumbs.getChildAt(2).findViewById<View>(R.id.iv_delete_complain).performClick()
        assertTrue(host.runUntil { "2/4" in host.visibleTexts(report) })
        thumbs.getChildAt(0).findViewById<View>(R.id.iv_complain_thumb).performClick()
        // The full-size viewer is closed so the report screen is back on top for the submit.
        host.reach(ViewBigImageActivity::class.java).finish()

        submit(report)
        // A successful submit finishes the report activity.
        assertTrue(host.runUntil { report.isFinishing })
        val sent = server.state().reports.last()
        assertEquals(listOf(me.id, 2, "Insults in the text", "Post", 1002),
            listOf(sent["user_id"], sent["type"], sent["content"], sent["source"], sent["reported_id"]))
        assertEquals(2, (sent["files"] as List<*>).size)
    }

    @Test
    fun aProfileIsReportedFromItsMoreMenuWithoutPictures() {
        val me = newUser("Jon")
        host.loggedIn(me.mobile)
        host.launch()
        val main = host.reach(MainActivity::class.java)
        PersonCenterActivity.actionPersonCenter(main, 1003)
        val profile = host.reach(PersonCenterActivity::class.java)
        profile.findViewById<View>(R.id.fl_center_forward).performClick()
        host.tap("Report", profile)
        val report = host.reach(ComplaintActivity::class.java)
        host.tap("Other", report)
        report.findViewById<EditText>(R.id.edt_content).setText("Fake photos")
        submit(report)
        assertTrue(host.runUntil { report.isFinishing })
        val sent = server.state().reports.last()
        assertEquals(listOf(me.id, 4, "Profile", 1003, emptyList<Int>()),
            listOf(sent["user_id"], sent["type"], sent["source"], sent["reported_id"], sent["files"]))
    }

    @Test
    fun theServerRefusesAReportWithoutReasonTextOrTarget() {
        val me = newUser("Kim")
        host.loggedIn(me.mobile)
        val api = com.syratro.android.model.api.Api.getApiService()
        // Builds the request map from the pairs and blocks until the first response arrives,
        // returning only its code.
        fun code(vararg params: Pair<String, Any>) = api.report(hashMapOf(*params)).blockingFirst().code
        assertEquals(10100, code("type" to 0, "content" to "x", "source" to "Post", "reported_id" to 1002))
        assertEquals(10101, code("type" to 1, "content" to " ", "source" to "Post", "reported_id" to 1002))
        assertEquals(10102, code("type" to 1, "content" to "x", "source" to "Elsewhere", "reported_id" to 1002))
        assertEquals(10070, code("type" to 1, "content" to "x", "source" to "PrivateMessage", "reported_id" to -5))
        assertEquals(0, server.state().reports.count { it["user_id"] == me.id })
    }

    // ---- helpers ----


    /** From launch: a post of Mia's in the Moments tab, its more menu, "投诉". */
    private fun reportFromFeed(me: User, content: String): ComplaintActivity {
        // The post is added under the state's lock. Its content carries the reporter's id so the
        // row can be found among posts left by other tests.
        synchronized(server.state()) { server.state().addPost(server.user(1002), 1, content, emptyList()) }
        host.loggedIn(me.mobile)
        host.launch()
        val main = host.reach(MainActivity::class.java)
        host.tap("Moments", main)
        // Waits until the Moments tab has added its DynamicFragment before looking inside it.
        assertTrue(host.runUntil { main.supportFragmentManager.fragments.any { it is DynamicFragment } })
        // Takes the single discovery-type child page out of the tab's child fragments.
        val feed = main.supportFragmentManager.fragments.filterIsInstance<DynamicFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<FindDynamicFragment>()
            .single { it.requireArguments().getInt("extra_type") == FindDynamicFragment.TYPE_FIND }
        val list = feed.requireView().findViewById<RecyclerView>(R.id.recycler_find_dynamic)
        // Looks only at the rows laid out right now; the post is found by its exact content text.
        fun row() = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.findViewById<TextView>(R.id.tv_dynamic_content)?.text?.toString() == content }
        assertTrue(host.runUntil { row() != null })
        row()!!.findViewById<View>(R.id.iv_dynamic_more).performClick()
        host.tap("投诉", main)
        return host.reach(ComplaintActivity::class.java)
    }

    private fun submit(report: Activity) {
        // Clicks the submit button, then runs the loop for 0.1 s so the request and its toast or
        // finish can happen.
        report.findViewById<View>(R.id.tv_submit).performClick()
        host.runUntil(0.1)
    }

    /** Taps the add button, and the picker's own screen is played here: [paths] chosen. */
    private fun pick(activity: Activity, paths: List<String>) {
        activity.findViewById<View>(R.id.iv_complain_add).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult
        // The picker's own start is taken off the app's started-activity queue and never run.
        shadowOf(host.app).nextStartedActivity
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, ArrayList(paths)))
        host.runUntil(0.2)
    }


}
