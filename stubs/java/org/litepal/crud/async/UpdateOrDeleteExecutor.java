// Stand-in for LitePal 3.x (org.litepal): pending async update or delete.
package org.litepal.crud.async;

import org.litepal.crud.callback.UpdateOrDeleteCallback;

import java.util.concurrent.Callable;

public class UpdateOrDeleteExecutor extends AsyncExecutor<Integer> {
    private UpdateOrDeleteCallback callback;

    /**
     * Unlike LitePal, this stub runs the work on the main thread, not a background thread.
     */
    public UpdateOrDeleteExecutor(Callable<Integer> work) {
        super(work);
    }

    public void listen(UpdateOrDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void deliver(Integer result) {
        if (callback != null) callback.onFinish(result);
    }
}
