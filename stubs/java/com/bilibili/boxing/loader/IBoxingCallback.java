// Stand-in for Boxing (com.bilibili.boxing): result of loading a full-size image.
package com.bilibili.boxing.loader;

public interface IBoxingCallback {
    void onSuccess();

    void onFail(Throwable t);
}
