// Stand-in for LitePal 3.x (org.litepal): result of an async multi-row find.
package org.litepal.crud.callback;

import java.util.List;

public interface FindMultiCallback<T> {
    void onFinish(List<T> list);
}
