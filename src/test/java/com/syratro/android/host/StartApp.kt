package com.syratro.android.host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start, not a test: `mvn -B test -Dtest=StartApp` (README). Starts the backend
 * stand-in, launches SplashActivity as Android would on a phone and lets the app route on; prints
 * each screen reached with its visible texts and saves its picture under target/screens/.
 * -Dstart.mobile=<a seeded user's mobile> starts as that user, logged in on an earlier run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
class StartApp {

    @Test
    fun start() {
        val host = Host()
        val mobile = System.getProperty("start.mobile").orEmpty()
        if (mobile.isNotEmpty()) println("[start] logged in earlier as $mobile (user ${host.loggedIn(mobile).userId})")
        host.launch()
        var shown: Activity? = null
        var count = 0
        host.runUntil(System.getProperty("start.seconds", "20").toDouble()) {
            val top = host.top
            if (top !== shown) {
                shown?.let { report(host, it, ++count) }
                shown = top
            }
            if (mobile.isEmpty() && "Agree" in host.visibleTexts()) {
                println("[user] first run: taps Agree on the privacy popup")
                host.tap("Agree")
            }
            false
        }
        shown?.let { report(host, it, ++count) }
        host.close()
    }

    private fun report(host: Host, activity: Activity, index: Int) {
        val root = activity.window.decorView.rootView
        val file = File("target/screens/$index-${activity.javaClass.simpleName}.png")
        if (root.width > 0 && root.height > 0) {
            file.parentFile.mkdirs()
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("[screen $index] ${activity.javaClass.name} -> ${file.path}")
        host.visibleTexts(activity).forEach { println("    $it") }
    }
}
