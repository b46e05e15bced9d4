/*
 * Subscribes an Observable through a ProgressObserver, which forwards the results to the given
 * listener. The upstream work is subscribed and unsubscribed on the IO scheduler, while results
 * are delivered on the Android main thread.
 */
package com.syratro.android.model.api

import android.content.Context
import com.syratro.android.utils.progress.ObserverResponseListener
import com.syratro.android.utils.progress.ProgressObserver
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 类描述：接口请求
 */
class ApiModel<T> {

    fun subscribe(context: Context?, observable: Observable<T>, listener: ObserverResponseListener<T>, isDialog: Boolean, cancelable: Boolean) {
        val observer: Observer<T> = ProgressObserver(context, listener, isDialog, cancelable)
        observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer)
    }

    /**
     * This overload calls the full version with isDialog and cancelable both false.
     */
    fun subscribe(context: Context?, observable: Observable<T>, listener: ObserverResponseListener<T>) {
        subscribe(context, observable, listener, false, false)
    }
}
