/*
 * Gives the player texture render views that force centre crop whenever a video is taller than it
 * is wide. setVideoSize records the orientation and then reapplies the scale. setScaleType
 * replaces any requested mode with centre crop for portrait videos, so other modes apply only to
 * landscape or square videos.
 */
package com.syratro.android.ui.widget.player;

import android.content.Context;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.render.IRenderView;
import com.dueeeke.videoplayer.render.RenderViewFactory;
import com.dueeeke.videoplayer.render.TextureRenderView;

/** Render views for the feed: portrait videos fill the screen (centre crop), others fit. */
public class TikTokRenderViewFactory extends RenderViewFactory {

    public static TikTokRenderViewFactory create() {
        return new TikTokRenderViewFactory();
    }

    @Override
    public IRenderView createRenderView(Context context) {
        return new TextureRenderView(context) {
            private boolean mPortrait;

            @Override
            public void setVideoSize(int videoWidth, int videoHeight) {
                mPortrait = videoHeight > videoWidth;
                super.setVideoSize(videoWidth, videoHeight);
                // This reapplies the scale with the new orientation flag; a 720×1280 video gets
                // centre crop even though the default mode is requested.
                setScaleType(VideoView.SCREEN_SCALE_DEFAULT);
            }

            @Override
            public void setScaleType(int scaleType) {
                super.setScaleType(mPortrait ? VideoView.SCREEN_SCALE_CENTER_CROP : scaleType);
            }
        };
    }
}
