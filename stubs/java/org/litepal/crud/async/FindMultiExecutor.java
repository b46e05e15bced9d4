// Stand-in for LitePal 3.x (org.litepal): pending async multi-row find.
package org.litepal.crud.async;

import org.litepal.crud.callback.FindMultiCallback;

import java.util.List;
import java.util.concurrent.Callable;

public class FindMultiExecutor<T> extends AsyncExecutor<List<T>> {
    private FindMultiCallback<T> callback;

    /**
     * Unlike LitePal, this stub runs the work on the main thread, not a background thread.
     */
    public FindMultiExecutor(Callable<List<T>> work) {
        super(work);
    }

    public void listen(FindMultiCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    protected void deliver(List<T> result) {
        if (callback != null) callback.onFinish(result);
    }
}
