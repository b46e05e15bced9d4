/*
 * Drives new accounts from launch through sign-up against the shared server, and each test uses
 * its own mobile number so that users left by other tests cannot collide. logIn walks through the
 * privacy prompt and SMS login up to the profile screen, reading the code from server.lastSmsCode.
 * completeProfile and pickBirthday then fill in a valid profile. After each step the tests check
 * both the screen the app lands on and the user record the server stored.
 */
package com.syratro.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.syratro.android.host.Host
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.login.AuthenticateResultActivity
import com.syratro.android.ui.activity.login.CharacterTagsActivity
import com.syratro.android.ui.activity.login.MobileLoginActivity
import com.syratro.android.ui.activity.login.OneKeyLoginActivity
import com.syratro.android.ui.activity.login.ProfileCompleteActivity
import com.syratro.android.ui.activity.mine.EditAuthenticateActivity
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
import java.io.File
import java.util.Calendar

/** The start of a new account: phone login, profile completion, tags and the female verification. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val host = Host()
    private val server = Host.server

    @After
    fun tearDown() = host.close()

    @Test
    fun newMobileLogsInWithTheSmsCodeAndIsAskedForAProfile() {
        val mobile = "13971000001"
        val profile = logIn(mobile)
        assertTrue(host.toasted("Verification code sent"))
        assertTrue(host.visibleTexts(profile).containsAll(listOf("Male", "Female", "Start")))
        // The nickname field arrives prefilled with a non-blank suggestion.
        assertTrue(profile.findViewById<EditText>(R.id.ed_nickname).text.isNotBlank())
        val user = server.userByMobile(mobile)!!
        // Logging in creates the server record at once, but it stays incomplete and without a
        // gender until the profile is submitted.
        assertFalse(user.profile_completed)
        assertNull(user.gender)
    }

    @Test
    fun profileChecksKeepTheUserThereUntilAManGivesAValidProfile() {
        val mobile = "13971000002"
        val profile = logIn(mobile)
        val nickname = profile.findViewById<EditText>(R.id.ed_nickname)
        // Submits, taps OK if the confirm popup appears, then asserts the given toast while the
        // profile screen stays on top.
        fun submitShows(message: String) {
            profile.findViewById<View>(R.id.tv_begin_call).performClick()
            if ("OK" in host.visibleTexts(profile)) host.tap("OK", profile)
            assertTrue(message, host.runUntil { host.toasted(message) })
            assertTrue(host.top is ProfileCompleteActivity)
        }
        // Checks come in a fixed order (gender, empty nickname, age, nickname content), and each
        // step fixes only the field just reported.
        submitShows("Please select a gender")
        profile.findViewById<View>(R.id.sex_boy).performClick()
        // A whitespace-only nickname counts as empty.
        nickname.setText("  ")
        submitShows("Nickname cannot be empty")
        nickname.setText("Tom")
        // Age 10 is below the minimum of 18; age 30 passes.
        pickBirthday(profile, 10)
        submitShows("Age cannot be empty and must be 18 or over")
        pickBirthday(profile, 30)
        nickname.setText("sexy tom")
        submitShows("Nickname is not allowed")
        // None of the rejected submits reached the server as a completed profile.
        assertFalse(server.userByMobile(mobile)!!.profile_completed)

        nickname.setText("Tom")
        profile.findViewById<View>(R.id.tv_begin_call).performClick()
        host.tap("OK", profile)
        host.reach(CharacterTagsActivity::class.java)
        val user = server.userByMobile(mobile)!!
        // Choosing sex_boy is stored as gender 1, and the birthday is stored as the exact text the
        // age field shows.
        assertEquals(1, user.gender)
        assertEquals("Tom", user.nick_name)
        assertEquals(profile.findViewById<TextView>(R.id.ed_age).text.toString(), user.birthday)
    }

    @Test
    fun tagsTakeOneToFiveThenTheMainScreen() {
        val mobile = "13971000003"
        completeProfile(logIn(mobile), R.id.sex_boy)
        val tags = host.reach(CharacterTagsActivity::class.java)
        // Waits for the tag labels to load before tapping any of them.
        assertTrue(host.runUntil { "Cheerful" in host.visibleTexts(tags) })
        tags.findViewById<View>(R.id.tv_start).performClick()
        assertTrue(host.runUntil { host.toasted("Choose at least one tag") })
        listOf("Cheerful", "Gentle", "Humorous", "Shy").forEach { host.tap(it, tags) }
        // Four tags come from the first page; switching to page 1 supplies Music as the fifth and
        // Travel as a sixth that must be refused.
        tags.findViewById<ViewPager>(R.id.pager).currentItem = 1
        host.tap("Music", tags)
        host.tap("Travel", tags)
        assertTrue(host.runUntil { host.toasted("Choose up to 5 tags") })
        tags.findViewById<View>(R.id.tv_start).performClick()
        host.reach(MainActivity::class.java)
        // The refused sixth tag is not stored: exactly five ids, here 1 to 5.
        assertEquals(listOf(1, 2, 3, 4, 5), server.userByMobile(mobile)!!.features)
    }

    @Test
    fun womanUnderFemaleVerificationSubmitsHerVerification() {
        val mobile = "13971000004"
        completeProfile(logIn(mobile), R.id.sex_girl)
        val edit = host.reach(EditAuthenticateActivity::class.java)
        // The verification form is prefilled with the nickname and gender from the profile.
        assertTrue(host.visibleTexts(edit).containsAll(listOf("Lily", "Female")))
        edit.findViewById<View>(R.id.tv_authenticate_city).performClick()
        // The city picker is accepted with its default choice.
        host.tap("OK", edit)
        edit.findViewById<View>(R.id.tv_authenticate_label).performClick()
        assertTrue(host.runUntil { "Sweet" in host.visibleTexts(edit) })
        host.tap("Sweet", edit)
        host.tap("Confirm", edit)

        edit.findViewById<View>(R.id.tv_authenticate_photo).performClick()
        // Captures the picker request that the activity started for a result, because its intent
        // is needed to deliver the reply.
        val pick = shadowOf(edit).nextStartedActivityForResult
        shadowOf(host.app).nextStartedActivity // the picker's own screen is played here: three photos chosen
        // Three 16×16 PNG files in the cache dir are the chosen photos; their paths are returned
        // under Matisse's selection-path extra.
        val photos = (1..3).map { i ->
            File(host.app.cacheDir, "selfie$i.png").apply {
                outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            }.path
        }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, ArrayList(photos)))
        // Waits for the loading label to disappear before submitting.
        assertTrue(host.runUntil { "Loading…" !in host.visibleTexts(edit) })
        edit.findViewById<View>(R.id.tv_submit_authenticate).performClick()

        val result = host.reach(AuthenticateResultActivity::class.java)
        assertTrue(host.visibleTexts(result).contains("Verification submitted. Customer service WeChat: kf_service01"))
        val user = server.userByMobile(mobile)!!
        // Submitting sets verify to 1, stores the single chosen label as beauty_tags [1], and
        // records three gallery files for this user.
        assertEquals(1, user.verify)
        assertEquals(listOf(1), user.beauty_tags)
        assertEquals(3, server.state().files.values.count { it.user_id == user.id && it.gallery })
    }

    /** From launch: Agree, "Phone login", the mobile, "Send code", the code the stand-in sent, "Login". */
    private fun logIn(mobile: String): ProfileCompleteActivity {
        host.launch()
        // check throws IllegalStateException, not an assertion error, when a setup step fails.
        check(host.runUntil { "Agree" in host.visibleTexts() })
        host.tap("Agree")
        host.reach(OneKeyLoginActivity::class.java)
        host.tap("Phone login")
        val login = host.reach(MobileLoginActivity::class.java)
        login.findViewById<EditText>(R.id.edt_phone).setText(mobile)
        login.findViewById<View>(R.id.tv_send_code).performClick()
        // The code is read from the server's record of the last SMS for this number, so the test
        // waits until that record exists.
        check(host.runUntil { server.lastSmsCode(mobile) != null })
        login.findViewById<EditText>(R.id.edt_code).setText(server.lastSmsCode(mobile))
        login.findViewById<View>(R.id.tv_login).performClick()
        return host.reach(ProfileCompleteActivity::class.java)
    }

    /** A valid profile: the gender, "Lily" or "Tom", 25 years old, confirmed in the "gender is final" popup. */
    private fun completeProfile(profile: ProfileCompleteActivity, gender: Int) {
        // gender is a view id (sex_boy or sex_girl), not the server's gender value, and it also
        // decides which nickname is typed.
        profile.findViewById<View>(gender).performClick()
        profile.findViewById<EditText>(R.id.ed_nickname).setText(if (gender == R.id.sex_girl) "Lily" else "Tom")
        pickBirthday(profile, 25)
        profile.findViewById<View>(R.id.tv_begin_call).performClick()
        host.tap("OK", profile)
    }

    /** Opens the date-of-birth picker, turns the year wheel back [age] years and confirms. */
    private fun pickBirthday(activity: Activity, age: Int) {
        activity.findViewById<View>(R.id.ll_age).performClick()
        // Collects every NumberPicker under a view, depth-first in child order.
        fun wheels(view: View): List<NumberPicker> = when (view) {
            is NumberPicker -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { wheels(view.getChildAt(it)) }
            else -> emptyList()
        }
        // first() takes the year wheel and throws if no picker is found; for example, age 25 sets
        // it to the current year minus 25 and leaves the other wheels as they are.
        wheels(activity.window.decorView).first().value = Calendar.getInstance().get(Calendar.YEAR) - age
        host.tap("OK", activity)
    }

    /** Whether a toast with [text] was shown (plain toasts keep their text, utilcode's their own view). */
}
