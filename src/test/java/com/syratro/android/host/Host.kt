package com.syratro.android.host

import android.app.Activity
import android.graphics.Bitmap
import android.content.ComponentName
import android.content.ContentProvider
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.work.impl.WorkManagerImpl
import com.blankj.utilcode.util.Utils
import com.syratro.android.BaseApplication
import com.syratro.android.ui.activity.SplashActivity
import com.syratro.backend.BackendServer
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import com.syratro.android.entity.user.LoginUserInfo
import com.syratro.android.model.api.Api
import com.syratro.android.model.user.UserDao
import com.syratro.android.utils.getChannelId
import java.io.File
import java.lang.reflect.Modifier
import java.time.Duration
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.properties.ObservableProperty

/**
 * Robolectric plays Android here; this does the part of the device that Robolectric leaves out:
 * the backend stand-in on this machine, a phone's dialer (so the app's emulator check sees a phone),
 * starting the activities that the app asks for, and the system's permission dialog.
 */
class Host {
    val app = RuntimeEnvironment.getApplication() as BaseApplication
    val controllers = mutableListOf<ActivityController<out Activity>>()
    private val answered = HashSet<Any>()
    private val crashes = mutableListOf<Throwable>()
    /** Tasks handed to the io threads that have neither run nor been cancelled. */
    private val ioTasks = AtomicInteger()

    init {
        System.setProperty("syratro.api.baseUrl", server.baseUrl())
        System.setProperty("syratro.speechcraft.indexUrl", server.speechcraftIndexUrl())
        // The app's call channel is made once per process (NotificationManager.CHANNEL_CALL); here each test's app is new.
        app.getSystemService(android.app.NotificationManager::class.java).createNotificationChannel(com.syratro.android.manager.NotificationManager.CHANNEL_CALL.channel!!)
        // Android starts the manifest's content providers with the app (in a new process: the work
        // library's instance of an earlier test is gone); Robolectric leaves that out.
        WorkManagerImpl.setDelegate(null)
        // utilcode keeps the first test's app (its activity list, top activity) unless told of the new one.
        Utils.init(app)
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS or PackageManager.GET_META_DATA).providers
        for (info in providers.orEmpty()) (Class.forName(info.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(app, info)
        // The utilcode library's own provider (merged into the manifest of a real build) hands it the new app.
        com.blankj.utilcode.util.Utils.init(app)
        ShadowBuild.setFingerprint("Xiaomi/venus/venus:12/SKQ1.211006.001/V13.0.4.0:user/release-keys")
        ShadowBuild.setBrand("Xiaomi")
        ShadowBuild.setManufacturer("Xiaomi")
        ShadowBuild.setModel("M2011K2C")
        ShadowBuild.setDevice("venus")
        ShadowBuild.setProduct("venus")
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkOperatorName("China Mobile")
        val dialer = ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(dialer)
        shadowOf(app.packageManager).addIntentFilterForActivity(dialer, IntentFilter(Intent.ACTION_DIAL).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel") })
        // An error in a background task crashes the app on a device; here it fails the test (close()).
        RxJavaPlugins.setErrorHandler { crashes += it }
        RxJavaPlugins.setIoSchedulerHandler { CountedScheduler(it, ioTasks) }
        freshSession()
    }

    /**
     * Moves [clock] on by a fixed step once the app's timers are on it: the app subscribes each timer on an io
     * thread, so a timer reaches the clock a little after the code that starts it.
     */
    fun advance(clock: TestScheduler, time: Long, unit: TimeUnit) {
        check(runUntil { ioTasks.get() == 0 }) { "the io threads are still busy" }
        clock.advanceTimeBy(time, unit)
    }

    /** Starts the app from the launcher, as Android does. */
    fun launch(): Activity = start(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java))

    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(cls, intent)
        controllers += controller
        return controller.setup().get()
    }

    /** The activity the user sees: the last one started that is still open. */
    val top: Activity? get() = controllers.map { it.get() }.lastOrNull { !it.isFinishing && !it.isDestroyed }

    /**
     * Lets the app run for up to [seconds] of real time (background requests, timers) while the
     * main looper's clock keeps pace; returns as soon as [until] holds.
     */
    fun runUntil(seconds: Double = 20.0, until: () -> Boolean = { false }): Boolean {
        val end = System.nanoTime() + (seconds * 1e9).toLong()
        var last = System.nanoTime()
        val looper = shadowOf(Looper.getMainLooper())
        while (System.nanoTime() < end) {
            val now = System.nanoTime()
            val target = SystemClock.uptimeMillis() + (now - last) / 1_000_000
            last = now
            // Task by task, each activity that the app starts up before its next task runs, as on a device
            // (Robolectric's frames move the clock on while an animation runs).
            do {
                while (!looper.isIdle) {
                    looper.runOneTask()
                    startRequested()
                    destroyFinished()
                }
                val next = looper.nextScheduledTaskTime.toMillis().takeIf { it > 0 } ?: Long.MAX_VALUE
                val step = minOf(next, target) - SystemClock.uptimeMillis()
                if (step > 0) ShadowSystemClock.advanceBy(Duration.ofMillis(step))
            } while (step > 0)
            startRequested()
            destroyFinished()
            answerPermissionRequests()
            if (until()) return true
            Thread.sleep(20)
        }
        return until()
    }

    /** The activities that the app has asked Android to start, started. */
    private fun startRequested() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: return
            if (intent.component?.packageName == app.packageName) start(intent)
        }
    }

    /** The activities that the app has finished, paused, stopped and destroyed as Android does. */
    private fun destroyFinished() {
        for (controller in controllers.toList()) if (controller.get().isFinishing && !controller.get().isDestroyed) controller.close()
    }

    /** Runs until the activity on top is of the given class. */
    fun <T : Activity> reach(cls: Class<T>, seconds: Double = 30.0): T {
        check(runUntil(seconds) { cls.isInstance(top) }) { "reached ${top?.javaClass?.simpleName}, not ${cls.simpleName}" }
        return cls.cast(top)
    }

    /** The system's permission dialog, answered "allow" as the user would. */
    private fun answerPermissionRequests() {
        for (activity in controllers.map { it.get() }) {
            val request = shadowOf(activity).lastRequestedPermission ?: continue
            if (!answered.add(request)) continue
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
    }

    /** The texts the user can see on the screen of [activity], popups included. */
    fun visibleTexts(activity: Activity? = top): List<String> = activity?.window?.decorView?.let { textsIn(it) }.orEmpty()

    /** The texts shown in [view] and its children, in order. */
    fun textsIn(view: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return texts
    }

    /** The shown view whose text is [text] on [screen]. */
    fun viewWithText(screen: Activity?, text: String): TextView? {
        var found: TextView? = null
        fun walk(v: View) {
            if (found != null || !v.isShown) return
            if (v is TextView && v.text.toString() == text) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        screen?.window?.decorView?.let { walk(it) }
        return found
    }

    /** Taps the visible view showing [text], as the user would. */
    fun tap(text: String, activity: Activity? = top) {
        val found = viewWithText(activity, text)
        checkNotNull(found) { "no \"$text\" on ${activity?.javaClass?.simpleName}: ${visibleTexts(activity)}" }
        // The touch goes to the innermost clickable view under the finger: the text or the row holding it.
        var target: View? = found
        while (target != null && !target.isClickable) target = target.parent as? View
        (target ?: found).performClick()
        runUntil(0.1)
    }

    /**
     * [mobile]'s account logged in through the app's own API as the phone login screen does (code, login, session
     * kept by UserDao.login and the app style set unless [keep] is false), privacy agreed earlier.
     */
    fun loggedIn(mobile: String, keep: Boolean = true): LoginUserInfo {
        val api = Api.getApiService()
        api.sendCode(hashMapOf("mobile" to mobile)).blockingFirst()
        val code = server.lastSmsCode(mobile)
        val data = api.phoneLogin(hashMapOf("mobile" to mobile, "verify_code" to code, "channel_id" to getChannelId(app)))
            .blockingFirst().data
        if (keep) restored(data) else UserDao.firstEnter = false
        return data
    }

    /** The session of an earlier login kept on the phone, as the app finds it when started again. */
    fun restored(data: LoginUserInfo) {
        UserDao.login(data)
        UserDao.appGirlStyle = UserDao.isGirlByGender(data.gender)
        UserDao.firstEnter = false
    }

    /** Whether a toast showing [text] came up (a toast with a view of the app's own included). */
    fun toasted(text: String?): Boolean = ShadowToast.showedToast(text) || shadowOf(app).shownToasts.any { toast ->
        fun has(view: View?): Boolean = view is TextView && view.text.toString() == text ||
            view is ViewGroup && (0 until view.childCount).any { has(view.getChildAt(it)) }
        has(toast.view)
    }

    /** A small picture in the app's cache, as a gallery pick hands it over; its path. */
    fun picture(name: String): String = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }.path

    fun close() {
        controllers.reversed().forEach { runCatching { it.close() } }
        // The app's process ends here: the requests it has under way are answered first, so that none
        // reaches the next test's app (before its login, or over its session).
        val end = System.nanoTime() + 10_000_000_000
        while (!server.quietFor(500) && System.nanoTime() < end) Thread.sleep(50)
        RxJavaPlugins.setErrorHandler(null)
        crashes.firstOrNull()?.let { throw AssertionError("the app crashed", it) }
    }

    companion object {
        /** The backend stand-in, one for the whole run. */
        val server: BackendServer by lazy { BackendServer.start(0) }

        private var installValues: List<Any?>? = null

        /**
         * UserDao reads the stored values once per process, but Robolectric keeps one process for all tests:
         * each test starts with the values a fresh install reads (taken before the first test changes any).
         */
        private fun freshSession() {
            val value = ObservableProperty::class.java.getDeclaredField("value").apply { isAccessible = true }
            val holders = UserDao::class.java.declaredFields.filter { Modifier.isStatic(it.modifiers) && it.name != "INSTANCE" }
                .onEach { it.isAccessible = true }
                .map { field -> field.get(null).let { if (it is ObservableProperty<*>) value to it else field to null } }
            val fresh = installValues ?: holders.map { (f, o) -> f.get(o) }.also { installValues = it }
            holders.forEachIndexed { i, (f, o) -> if (!Modifier.isFinal(f.modifiers)) f.set(o, fresh[i]) }
        }
    }

    /** The phone's gallery, where apps save pictures through MediaStore. */
    val gallery: Gallery = Robolectric.setupContentProvider(Gallery::class.java, android.provider.MediaStore.AUTHORITY)
}

/** [scheduler], counting in [pending] the tasks handed to it that have neither run nor been cancelled. */
private class CountedScheduler(private val scheduler: Scheduler, private val pending: AtomicInteger) : Scheduler() {
    override fun createWorker(): Worker = object : Worker() {
        private val worker = scheduler.createWorker()
        private val tasks = CompositeDisposable()

        override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
            val task = Task(run)
            tasks.add(task)
            task.handle = worker.schedule(task, delay, unit)
            return task
        }

        override fun dispose() {
            tasks.dispose()
            worker.dispose()
        }

        override fun isDisposed() = worker.isDisposed
    }

    private inner class Task(private val run: Runnable) : Runnable, Disposable {
        /** Set by whichever comes first, the run or the cancel; that one takes the task off [pending]. */
        private val started = AtomicBoolean()
        @Volatile var handle: Disposable? = null

        init {
            pending.incrementAndGet()
        }

        override fun run() {
            if (!started.compareAndSet(false, true)) return
            try {
                run.run()
            } finally {
                pending.decrementAndGet()
            }
        }

        override fun dispose() {
            handle?.dispose()
            if (started.compareAndSet(false, true)) pending.decrementAndGet()
        }

        override fun isDisposed() = started.get()
    }
}
