// Stand-in for LitePal 3.x (org.litepal): result of an async save.
package org.litepal.crud.callback;

public interface SaveCallback {
    void onFinish(boolean success);
}
