/*
 * Callback pair for an observed result: onNext receives each value and onError a ResponeThrowable,
 * while Empty implements both as no-ops.
 */
package com.syratro.android.utils.progress;

import com.syratro.android.utils.ExceptionHandle;

public interface ObserverResponseListener<T> {
    void onError(ExceptionHandle.ResponeThrowable e);
    void onNext(T t);

    class Empty<T> implements ObserverResponseListener<T> {
        @Override             public void onError(ExceptionHandle.ResponeThrowable e) {}
        @Override             public void onNext(T t) {}
    }
}
