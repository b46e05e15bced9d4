// Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer): keeps VideoViews by tag so lists and Back can reach them.
package com.dueeeke.videoplayer.player;

import java.util.LinkedHashMap;

public class VideoViewManager {
    private static VideoViewManager sInstance;
    private final LinkedHashMap<String, VideoView<?>> mVideoViews = new LinkedHashMap<>();

    private VideoViewManager() {}

    public static synchronized VideoViewManager instance() {
        if (sInstance == null) sInstance = new VideoViewManager();
        return sInstance;
    }

    /** Keeps the view under the tag; another view kept there before is released. */
    public void add(VideoView<?> videoView, String tag) {
        if (videoView == null) return;
        VideoView<?> old = get(tag);
        if (old != null && old != videoView) old.release();
        mVideoViews.put(tag, videoView);
    }

    public VideoView<?> get(String tag) {
        return mVideoViews.get(tag);
    }

    public void remove(String tag) {
        mVideoViews.remove(tag);
    }

    public void releaseByTag(String tag) {
        releaseByTag(tag, true);
    }

    public void releaseByTag(String tag, boolean isRemove) {
        VideoView<?> v = get(tag);
        if (v != null) {
            v.release();
            if (isRemove) remove(tag);
        }
    }

    public boolean onBackPress(String tag) {
        VideoView<?> v = get(tag);
        return v != null && v.onBackPressed();
    }
}
