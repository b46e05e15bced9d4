/*
 * Checks the first start of a fresh install: the privacy prompt appears, and agreeing to it lands
 * on the one-key login screen with its phone-login option.
 */
package com.syratro.android

import com.syratro.android.host.Host
import com.syratro.android.ui.activity.login.OneKeyLoginActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private val host = Host()

    @After
    fun tearDown() = host.close()

    @Test
    fun newInstallAgreesToPrivacyAndLandsOnLogin() {
        host.launch()
        // On failure, the message shows the top activity and every visible text.
        assertTrue("${host.top} ${host.visibleTexts()}", host.runUntil { "Agree" in host.visibleTexts() })
        host.tap("Agree")
        val login = host.reach(OneKeyLoginActivity::class.java)
        assertTrue(host.visibleTexts(login).contains("Phone login"))
    }
}
