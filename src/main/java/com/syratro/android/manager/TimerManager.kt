package com.syratro.android.manager

import com.syratro.android.utils.countDownCall
import io.reactivex.disposables.Disposable

class TimerManager private constructor() : Disposable {

    private var mTimerSeconds: Long = 0
    private var mTimerTimes: Int = 0
    private val mTimerStepSeconds: Long = 10

    private val mListeners = ArrayList<ITimerListener>()

    /**
     * The timer starts when the singleton is first accessed. Each tick adds 1 to mTimerTimes and
     * 10 to mTimerSeconds, so the third tick reports (30, 3).
     */
    private var mTimer: Disposable = start()

    private fun start(): Disposable = countDownCall(mTimerStepSeconds, mTimerStepSeconds) {
        mTimerTimes++
        mTimerSeconds += mTimerStepSeconds

        dispatchListeners()
    }

    fun dispatchListeners() {
        if (mListeners.isEmpty()) return
        for (listener in mListeners) {
            listener.timer(mTimerSeconds, mTimerTimes)
        }
    }

    fun registerListener(listener: ITimerListener) {
        // A main screen created after an earlier one was destroyed (e.g. logout and login again) gets ticks again.
        if (mTimer.isDisposed) mTimer = start()
        mListeners.add(listener)
    }

    fun unregisterListener(listener: ITimerListener) {
        mListeners.remove(listener)
    }

    /**
     * The instance is a lazy singleton that is never rebuilt; after dispose no further ticks reach
     * listeners until one registers again.
     */
    override fun dispose() {
        mListeners.clear()
        mTimer.dispose()
    }

    override fun isDisposed(): Boolean {
        return mTimer.isDisposed
    }

    companion object {

        val instance: TimerManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TimerManager() }
    }

    interface ITimerListener {

        fun timer(timerSeconds: Long, timerTimes: Int)
    }
}
