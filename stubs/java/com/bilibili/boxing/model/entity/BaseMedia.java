// Stand-in for Boxing (com.bilibili.boxing): a picked media file.
package com.bilibili.boxing.model.entity;

public class BaseMedia {
    protected String mPath;

    public BaseMedia(String path) {
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }
}
