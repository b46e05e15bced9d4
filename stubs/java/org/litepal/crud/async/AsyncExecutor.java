// Stand-in for LitePal 3.x (org.litepal): runs a database call later on the main thread, then hands its result to the listener.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public abstract class AsyncExecutor<R> {
    protected AsyncExecutor(Callable<R> work) {
        new Handler(Looper.getMainLooper()).post(() -> {
            R result;
            try {
                result = work.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            deliver(result);
        });
    }

    protected abstract void deliver(R result);
}
