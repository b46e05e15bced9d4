// Stand-in for LitePal 3.x (org.litepal): pending async save.
package org.litepal.crud.async;

import org.litepal.crud.callback.SaveCallback;

import java.util.concurrent.Callable;

public class SaveExecutor extends AsyncExecutor<Boolean> {
    private SaveCallback callback;

    /**
     * Unlike LitePal, this stub saves on the main thread, not a background thread.
     */
    public SaveExecutor(Callable<Boolean> work) {
        super(work);
    }

    public void listen(SaveCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void deliver(Boolean result) {
        if (callback != null) callback.onFinish(result);
    }
}
