/*
 * Drives the settings screen and the screens it opens through Robolectric against the shared test
 * server Host.server, checking both what the UI shows and what ends up in server state or in
 * UserDao. Each test makes a fresh user with account, which also logs that user in, then reaches
 * settings through openSettings, which launches the app unless a main screen is passed in. Direct
 * edits of server state are made inside synchronized(server.state()), and a test that changes seed
 * data puts it back in finally. host.close() runs after every test.
 */
package com.syratro.android

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.ScreenUtils
import com.syratro.android.host.Host
import com.syratro.android.model.user.UserDao
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.login.BaseWebActivity
import com.syratro.android.ui.activity.login.BindPhoneActivity
import com.syratro.android.ui.activity.login.OneKeyLoginActivity
import com.syratro.android.ui.activity.mine.AboutActivity
import com.syratro.android.ui.activity.setting.AccountSafetyActivity
import com.syratro.android.ui.activity.setting.BlackListActivity
import com.syratro.android.ui.activity.setting.FeedBackActivity
import com.syratro.android.ui.activity.setting.SettingActivity
import com.liulishuo.filedownloader.services.FileDownloadService
import com.tencent.imsdk.TIMManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Each test instance gets its own Host, while the server comes from Host.server and is shared,
     * so state one test leaves there can be seen by later tests.
     */
    private val host = Host()
    private val server = Host.server

    @After
    fun tearDown() = host.close()

    @Test
    fun switchesGoToTheServerAndTheRingStaysOnThePhone() {
        // Gender 1 makes a man; account maps gender 0 to a woman.
        val me = account(gender = 1)
        val settings = openSettings()
        for (id in listOf(R.id.sw_don_disturb, R.id.sw_enable_video, R.id.sw_enable_voice, R.id.sw_don_see)) {
            settings.findViewById<View>(id).performClick()
        }
        val user = server.user(me)
        // four requests at once: each reaches the server in its own time
        assertTrue(host.runUntil { listOf(user.invisible, user.video_enabled, user.audio_enabled, user.invisible_me) == listOf(true, false, false, true) })
        // None of the four clicks may change invisible_other.
        assertFalse(user.invisible_other)

        // The ring switch changes only a local UserDao flag, which the next line reads straight
        // after the click without waiting on the server.
        settings.findViewById<View>(R.id.sw_message_ring_mute).performClick()
        assertFalse(UserDao.enableMessageRing)
        // the next visit shows what was chosen
        settings.finish()
        // Finishing settings leaves the main screen on top; passing it to openSettings avoids a
        // fresh launch.
        val again = openSettings(host.top as MainActivity)
        // The expected values follow the id order: the four server-backed switches, then the local
        // ring switch, all read back from the newly opened settings screen.
        assertEquals(listOf(true, false, false, true, false), listOf(R.id.sw_don_disturb, R.id.sw_enable_video,
            R.id.sw_enable_voice, R.id.sw_don_see, R.id.sw_message_ring_mute).map { again.findViewById<CompoundButton>(it).isChecked })
    }

    @Test
    fun clearCacheEmptiesTheCacheFolders() {
        account(gender = 1)
        // Writes a 4096-byte file under the cache folder, creating pictures/ first, so the cache
        // size shown before clearing is not zero.
        val cached = File(host.app.cacheDir, "pictures/p1.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(4096)) }
        val settings = openSettings()
        val label = settings.findViewById<TextView>(R.id.tv_clear_cache)
        assertTrue(host.visibleTexts(settings).containsAll(listOf("Hide me", "Clear cache")))
        // A 4096-byte cache gives a size text that starts with 4. The label's own text is the
        // failure message.
        assertTrue(label.text.toString(), label.text.startsWith("4"))
        label.performClick()
        assertFalse(cached.exists())
        // After clearing, the label is worked out again from the now empty folders.
        assertEquals("0 B", label.text.toString())
    }

    @Test
    fun manLogsOut() {
        val me = account(gender = 1)
        host.tap("Log out", openSettings())
        host.reach(OneKeyLoginActivity::class.java)
        // Logout must clear the token at the server as well as the locally kept token and user
        // info.
        assertNull(server.user(me).token)
        assertNull(UserDao.userToken)
        assertNull(UserDao.loginUserInfo())
        // After logout, the IM SDK must no longer report 1 as its login status.
        assertTrue(TIMManager.getInstance().loginStatus != 1)
        // No live, unfinished main screen may remain among the host's tracked activities.
        assertTrue(host.controllers.none { it.get() is MainActivity && !it.get().isFinishing })
    }

    @Test
    fun womanLogsOutWithAutoAcceptTurnedOff() {
        val me = account(gender = 0)
        // Seeds an auto-accept entry for the woman directly in server state, under the state lock.
        synchronized(server.state()) { server.state().autoAccept[me] = 50 }
        host.tap("Log out", openSettings())
        host.reach(OneKeyLoginActivity::class.java)
        // A woman's logout must remove that entry at the server.
        assertNull(server.state().autoAccept[me])
        assertNull(server.user(me).token)
    }

    @Test
    fun deleteAccountAfterConfirming() {
        val me = account(gender = 1)
        val settings = openSettings()
        host.tap("Delete account", settings)
        // The confirm popup appears some time after the tap, so the test waits for its text.
        assertTrue(host.runUntil { host.visibleTexts(settings).any { it.startsWith("After deleting the account") } })
        // the confirm takes the popup's width (3/4 of the screen) and shows its text and both buttons whole
        val content = settings.findViewById<TextView>(R.id.tv_confirm_content)
        // Worked example: on a 1080-pixel-wide app screen the popup must be 810 pixels wide. The
        // multiply comes before the integer division.
        assertEquals(ScreenUtils.getAppScreenWidth() * 3 / 4, (content.parent as View).width)
        // Each of the three texts must fit on one measured line: its text width may not exceed the
        // view width minus the total left and right padding.
        assertTrue(listOf<TextView>(content, settings.findViewById(R.id.tv_confirm_cancel), settings.findViewById(R.id.tv_confirm_delete))
            .all { it.paint.measureText(it.text.toString()) <= it.width - it.totalPaddingLeft - it.totalPaddingRight })
        host.tap(confirmText(settings), settings)
        host.reach(OneKeyLoginActivity::class.java)
        // After deletion the server has no record of the user at all, not just a cleared token.
        assertNull(server.user(me))
        assertNull(UserDao.userToken)
    }

    @Test
    fun feedbackIsSentAndBlankFeedbackRefused() {
        val me = account(gender = 1)
        val settings = openSettings()
        host.tap("Feedback", settings)
        val feedback = host.reach(FeedBackActivity::class.java)
        val text = feedback.findViewById<EditText>(R.id.edt_feedback)
        // Text made only of spaces counts as blank and must be refused without anything being
        // sent.
        text.setText("   ")
        host.tap("Submit", feedback)
        assertTrue(host.runUntil { host.toasted("Please enter your feedback") })
        // sentFeedback filters the server's feedback records by user id, so an empty list means
        // nothing reached the server.
        assertTrue(sentFeedback(me).isEmpty())

        text.setText("Calls drop after a minute")
        // The counter shows the current length over the limit: "Calls drop after a minute" has 25
        // characters.
        assertTrue("25/200" in host.visibleTexts(feedback))
        host.tap("Submit", feedback)
        // A successful submit finishes the feedback screen.
        assertTrue(host.runUntil { feedback.isFinishing })
        assertEquals(listOf("Calls drop after a minute"), sentFeedback(me))
    }

    @Test
    fun aboutOpensAgreementsRatingAndUpdate() {
        account(gender = 1)
        host.tap("About", openSettings())
        val about = host.reach(AboutActivity::class.java)
        host.tap("User agreement", about)
        // Both agreement links open the same web screen class. Each one is finished before the
        // next tap so that About is back in front.
        host.reach(BaseWebActivity::class.java).finish()
        host.tap("Privacy policy", about)
        host.reach(BaseWebActivity::class.java).finish()

        // rating opens the app store's page of this app (no store on this phone takes it)
        about.findViewById<View>(R.id.tv_give_five).performClick()
        // Robolectric records the started intent instead of resolving it, so its data string shows
        // the store URI built from the app's package name.
        assertEquals("market://details?id=${host.app.packageName}", shadowOf(host.app).nextStartedActivity.dataString)

        // the installed version is the server's latest
        host.tap("Check update", about)
        assertTrue(host.runUntil { host.toasted("You already have the latest version") })
    }

    @Test
    fun newerVersionIsDownloadedFromTheServer() {
        account(gender = 1)
        // getAsJsonObject returns the member object itself, so changing upgrade changes the seed
        // data the server answers from.
        val upgrade = server.state().seed.getAsJsonObject("upgrade")
        synchronized(server.state()) { upgrade.addProperty("version", "9.9.9") }
        try {
            host.tap("About", openSettings())
            val about = host.reach(AboutActivity::class.java)
            host.tap("Check update", about)
            assertTrue(host.runUntil { "V9.9.9" in host.visibleTexts(about) })
            // This must run before Update so the download library can bind its service.
            bindDownloadService()
            host.tap("Update", about)
            // The download target, inside the app's external cache folder.
            val apk = File(host.app.externalCacheDir, "update/app.apk")
            // downloaded: the popup comes back, now without cancel, to install the file
            assertTrue(host.runUntil { apk.exists() && "V9.9.9" in host.visibleTexts(about) && "Cancel" !in host.visibleTexts(about) })
            // The downloaded file must match, byte for byte, the file the server serves at
            // /files/seed-app.apk. That URL comes from baseUrl with its /api/app/ part swapped
            // out.
            assertEquals(java.net.URL(server.baseUrl().replace("/api/app/", "/files/seed-app.apk")).readBytes().toList(), apk.readBytes().toList())
        } finally {
            // Puts the version back to 1.0.0 even when an assertion fails, because the seed is
            // shared with the other tests.
            synchronized(server.state()) { upgrade.addProperty("version", "1.0.0") }
        }
    }

    @Test
    fun accountSecurityShowsBindingsAndBindsAPhone() {
        val me = account(gender = 1)
        // Binds a WEIXIN account at the server, so the security screen shows a Bound row next to
        // at least one Not bound row.
        synchronized(server.state()) { server.user(me).social["WEIXIN"] = "wx-$me" }
        host.tap("Account security", openSettings())
        val safety = host.reach(AccountSafetyActivity::class.java)
        assertTrue(host.runUntil { host.visibleTexts(safety).containsAll(listOf("Bound", "Not bound", server.user(me).mobile)) })

        host.tap("Phone", safety)
        val bind = host.reach(BindPhoneActivity::class.java)
        // Random 11-digit number: 136 followed by a value from 10000000 to 18999998, so repeated
        // runs against the shared server are unlikely to reuse a number that is already bound.
        val mobile = "136" + (10000000 + (Math.random() * 8999999).toInt())
        bind.findViewById<EditText>(R.id.edt_phone).setText(mobile)
        host.tap("Send code", bind)
        // The server records the code it sent, and the test types that same code in.
        assertTrue(host.runUntil { server.lastSmsCode(mobile) != null })
        bind.findViewById<EditText>(R.id.edt_code).setText(server.lastSmsCode(mobile))
        host.tap("Bind", bind)
        assertTrue(host.runUntil { bind.isFinishing })
        assertEquals(mobile, server.user(me).mobile)
        // Android hands the result back to the security screen
        val result = shadowOf(bind)
        // Robolectric does not pass results between activities by itself, so the bind screen's
        // result code and intent are handed to the security screen by hand. An empty Intent is
        // used when no start-for-result was recorded.
        shadowOf(safety).receiveResult(shadowOf(safety).nextStartedActivityForResult?.intent ?: Intent(), result.resultCode, result.resultIntent)
        assertTrue(mobile in host.visibleTexts(safety))
    }

    @Test
    fun blacklistListsBlockedUsersAndUnblocks() {
        val me = account(gender = 1)
        // Blocks users 1002 and 1003, whom the app shows as Mia and Zoe.
        synchronized(server.state()) { server.user(me).blacklist.addAll(listOf(1002, 1003)) }
        host.tap("Blacklist", openSettings())
        val list = host.reach(BlackListActivity::class.java)
        assertTrue(host.runUntil { host.visibleTexts(list).containsAll(listOf("Mia", "Zoe")) })
        val row = list.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_black_list).getChildAt(0)
        // Removes the first row, which is user 1002's.
        row.findViewById<View>(R.id.tv_remove_black).performClick()
        // The server's list must drop to just 1003 before the screen is checked for the same
        // change.
        assertTrue(host.runUntil { server.user(me).blacklist == listOf(1003) })
        assertTrue(host.runUntil { "Mia" !in host.visibleTexts(list) && "Zoe" in host.visibleTexts(list) })
    }

    // ---- helpers ----

    private fun account(gender: Int): Int = newUser("Set", girl = gender == 0).also { host.loggedIn(it.mobile) }.id

    /** The Mine tab's settings entry. */
    private fun openSettings(from: MainActivity? = null): SettingActivity {
        // When no main screen is given, this launches the app and waits for one, then uses the
        // Mine tab's Settings entry.
        mineEntry(host, from ?: host.launch().let { host.reach(MainActivity::class.java) }, "Settings")
        return host.reach(SettingActivity::class.java)
    }

    /** Android binds the download library's service when asked (Robolectric leaves services out). */
    private fun bindDownloadService() {
        // Each of the two service variants of the download library gets a binder from a real
        // service instance built by Robolectric.
        for (cls in listOf(FileDownloadService.SeparateProcessService::class.java, FileDownloadService.SharedMainProcessService::class.java)) {
            val service = Robolectric.buildService(cls).create().get()
            // Registers that binder, so a bindService call for that component receives it.
            shadowOf(host.app).setComponentNameAndServiceForBindService(ComponentName(host.app, cls), service.onBind(Intent(host.app, cls)))
        }
    }

    /**
     * Takes the last visible text that reads Confirm, OK or 确定, and throws if none is shown.
     */
    private fun confirmText(activity: Activity) = host.visibleTexts(activity).last { it == "Confirm" || it == "OK" || it == "确定" }

    /**
     * Reads under the state lock and returns the content of every feedback record whose user_id
     * matches.
     */
    private fun sentFeedback(user: Int) = synchronized(server.state()) {
        server.state().feedback.map { it as Map<*, *> }.filter { it["user_id"] == user }.map { it["content"] }
    }

    /** Whether a toast showing [text] was shown (plain, utilcode's or a custom view). */
}
