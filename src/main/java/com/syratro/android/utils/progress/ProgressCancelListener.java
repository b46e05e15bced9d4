/*
 * Declares one callback, which ProgressObserver implements by disposing its subscription.
 */
package com.syratro.android.utils.progress;

public interface ProgressCancelListener {
    /**
     * 取消请求
     */
    void onCancelProgress();
}
