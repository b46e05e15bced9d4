package com.syratro.android

import android.app.Activity
import com.syratro.android.host.Host
import com.syratro.android.ui.activity.MainActivity
import com.syratro.android.ui.activity.login.BaseWebActivity
import com.syratro.android.ui.activity.message.MineFriendsActivity
import com.syratro.android.ui.activity.mine.BeautySettingActivity
import com.syratro.android.ui.activity.mine.EditAuthenticateActivity
import com.syratro.android.ui.activity.mine.MineWalletActivity
import com.syratro.android.ui.activity.mine.ModifyUserActivity
import com.syratro.android.ui.activity.mine.PersonCenterActivity
import com.syratro.android.ui.activity.mine.VipCenterActivity
import com.syratro.android.ui.activity.mine.WhoSeeMeActivity
import com.syratro.android.ui.activity.setting.FeedBackActivity
import com.syratro.android.ui.activity.setting.SettingActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineTest {
    private val host = Host()

    @After
    fun tearDown() = host.close()

    /** The Mine tab of [mobile]'s account, its counters loaded. */
    private fun mineTab(mobile: String): MainActivity {
        host.loggedIn(mobile)
        host.launch()
        val main = host.reach(MainActivity::class.java)
        host.tap("Mine")
        assertTrue(host.runUntil { "Wallet" in host.visibleTexts(main) })
        return main
    }

    @Test
    fun entriesOpenTheirScreens() {
        val main = mineTab("13800000001")
        val entries = listOf<Pair<String, Class<out Activity>>>(
            "Settings" to SettingActivity::class.java, "Profile" to PersonCenterActivity::class.java,
            "Edit" to ModifyUserActivity::class.java, "Verify" to EditAuthenticateActivity::class.java,
            "VIP" to VipCenterActivity::class.java, "Wallet" to MineWalletActivity::class.java,
            "Feedback" to FeedBackActivity::class.java, "Visitors" to WhoSeeMeActivity::class.java,
            "Beauty" to BeautySettingActivity::class.java, "Following" to MineFriendsActivity::class.java,
            "Fans" to MineFriendsActivity::class.java, "Tasks" to BaseWebActivity::class.java,
            "Invite" to BaseWebActivity::class.java)
        for ((entry, screen) in entries) {
            host.tap(entry, main)
            host.reach(screen)
            host.top!!.finish()
            assertTrue(entry, host.runUntil { host.top === main })
        }
    }
}
