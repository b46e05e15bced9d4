/*
 * Turns off the keyguard, wakes the screen with a wake lock, then starts the app's launch activity
 * if the app is not in the foreground.
 */
package com.syratro.android.utils

import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager
import com.blankj.utilcode.util.AppUtils
import com.syratro.android.BaseApplication

object SystemHelper {

    fun wakeUpAndUnlock() {
        val context =  BaseApplication.getInstance()

        (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).newKeyguardLock(
            "unLock"
        )?.disableKeyguard();
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager).run {
            newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.SCREEN_DIM_WAKE_LOCK,
                "bright"
            )
        }?.run {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, and the lock is released right
            // after.
            acquire(1000)
            release()
        }
        if (!AppUtils.isAppForeground()) {
            context.startActivity(
                context.packageManager.getLaunchIntentForPackage(
                    context.packageName
                )
            )
            // Blocks the calling thread for 100 ms after the launch request.
            Thread.sleep(100)
        }
    }
}
