// Stand-in for DKPlayer 3.2's IjkPlayer (com.dueeeke.videoplayer.ijk): the engine, here over Android's MediaPlayer instead of native ijkplayer.
package com.dueeeke.videoplayer.ijk;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import com.dueeeke.videoplayer.player.AbstractPlayer;

import java.util.Map;

/**
 * Plays through Android MediaPlayer with no ijkplayer options and no buffering-update listener, so
 * this class never reports a buffered percentage as the library's player does.
 */
public class IjkPlayer extends AbstractPlayer {
    protected MediaPlayer mMediaPlayer;
    protected final Context mAppContext;

    public IjkPlayer(Context context) {
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public void initPlayer() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> { error(); return true; });
        mMediaPlayer.setOnCompletionListener(mp -> { if (mPlayerEventListener != null) mPlayerEventListener.onCompletion(); });
        mMediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (mPlayerEventListener != null) mPlayerEventListener.onInfo(what, extra);
            return true;
        });
        mMediaPlayer.setOnPreparedListener(mp -> { if (mPlayerEventListener != null) mPlayerEventListener.onPrepared(); });
        mMediaPlayer.setOnVideoSizeChangedListener((mp, w, h) -> {
            if (mPlayerEventListener != null && w > 0 && h > 0) mPlayerEventListener.onVideoSizeChanged(w, h);
        });
    }

    private void error() {
        if (mPlayerEventListener != null) mPlayerEventListener.onError();
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) {
        try {
            Uri uri = Uri.parse(path);
            // A path with no scheme or with file goes to setDataSource(String); every other
            // scheme, android.resource included, goes through the context with the headers, where
            // the library reads raw resources through its own data source.
            if (uri.getScheme() == null || "file".equals(uri.getScheme())) mMediaPlayer.setDataSource(uri.getPath());
            else mMediaPlayer.setDataSource(mAppContext, uri, headers);
        } catch (Exception e) {
            error();
        }
    }

    @Override
    public void prepareAsync() {
        try {
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            error();
        }
    }

    @Override
    public void start() {
        try {
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            error();
        }
    }

    @Override
    public void pause() {
        try {
            mMediaPlayer.pause();
        } catch (IllegalStateException e) {
            error();
        }
    }

    @Override
    public void reset() {
        mMediaPlayer.reset();
        mMediaPlayer.setSurface(null);
    }

    @Override
    public boolean isPlaying() {
        try {
            return mMediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public void seekTo(long time) {
        try {
            mMediaPlayer.seekTo((int) time);
        } catch (IllegalStateException e) {
            error();
        }
    }

    @Override
    public void release() {
        mMediaPlayer.setOnErrorListener(null);
        mMediaPlayer.setOnCompletionListener(null);
        mMediaPlayer.setOnInfoListener(null);
        mMediaPlayer.setOnPreparedListener(null);
        mMediaPlayer.setOnVideoSizeChangedListener(null);
        mMediaPlayer.setOnBufferingUpdateListener(null);
        mMediaPlayer.release();
    }

    @Override
    public long getCurrentPosition() {
        try {
            return mMediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public long getDuration() {
        try {
            return mMediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public void setSurface(Surface surface) {
        try {
            mMediaPlayer.setSurface(surface);
        } catch (IllegalStateException ignored) {
        }
    }

    @Override
    public void setLooping(boolean isLooping) {
        mMediaPlayer.setLooping(isLooping);
    }

    @Override
    public void setVolume(float left, float right) {
        mMediaPlayer.setVolume(left, right);
    }
}
