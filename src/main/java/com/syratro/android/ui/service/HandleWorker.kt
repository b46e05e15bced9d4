/*
 * Runs as a WorkManager worker that registers itself as the AffairManager listener and then shows
 * each item it is handed in an overlay window. doWork only hooks the listener up and reports
 * success at once, so the display work happens later, whenever AffairManager calls doAffair.
 * doAffair picks a display by the item's runtime type and posts the drawing to the main thread
 * through RxJava. It then sleeps on the calling thread for a few seconds before returning.
 * onStopped asks AffairManager to stop.
 */
package com.syratro.android.ui.service

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.syratro.android.BaseApplication
import com.syratro.android.entity.push.GiftPushInfo
import com.syratro.android.entity.push.UserOnlineInfo
import com.syratro.android.entity.push.VipUpdateInfo
import com.syratro.android.utils.showGiftAnimationInWindow
import com.syratro.android.utils.showGiftViewInWindow
import com.syratro.android.utils.showOnlineViewInWindow
import com.syratro.android.utils.showVipChangedInWindow
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class HandleWorker(context: Context,
                   workerParams: WorkerParameters): Worker(context,workerParams),AffairManager.OnAffairListener {

    /**
     * Returns success right after registering, so the worker itself finishes while the listener
     * stays set on the shared AffairManager instance.
     */
    override fun doWork(): Result {
        AffairManager.getInstance().setOnAffairListener(this)
        return Result.success()
    }

    override fun onStopped() {
        // Stops AffairManager before the framework's own stop handling runs.
        AffairManager.getInstance().stopAffair()
        super.onStopped()
    }

    override fun doAffair(affair: Any) {
        // Gift items get both a gift view and an animation of type 2. This branch waits 6 s, one
        // second longer than the other branches.
        if (affair is GiftPushInfo.BodyBean) {
                        // Just emits on the io scheduler and observeOn moves doOnNext to the main
                        // thread, where window views can be added. The subscription is not kept.
                        Observable.just(affair)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnNext { info ->
                                    showGiftViewInWindow(BaseApplication.getInstance(),info)
                                    showGiftAnimationInWindow(BaseApplication.getInstance(),info.gift.ani,2)
                                }
                                .subscribe()
            // Blocks only the thread that called doAffair; the display itself has already been
            // handed to the main thread.
            Thread.sleep(6000)
                    } else if(affair is UserOnlineInfo){

            Observable.just(affair)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { info ->
                        if (info != null) {
                            showOnlineViewInWindow(BaseApplication.getInstance(),info)
                        }
                    }
                    .subscribe()
            Thread.sleep(5000)

        }  else if(affair is VipUpdateInfo){

            Observable.just(affair)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { info ->
                        if (info != null) {
                            showVipChangedInWindow(BaseApplication.getInstance(),info)
                        }
                    }
                    .subscribe()
            Thread.sleep(5000)

        } else if(affair is String){
            Observable.just(affair)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { info ->
                        showGiftAnimationInWindow(BaseApplication.getInstance(),info!!,1)
                    }
                    .subscribe()
            Thread.sleep(5000)
        }
    }

    override fun affairDestroy() {
    }
}
