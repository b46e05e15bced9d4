// Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer): what components may ask of the controller.
package com.dueeeke.videoplayer.controller;

public interface IVideoController {
    void startFadeOut();

    void stopFadeOut();

    boolean isShowing();

    boolean isLocked();

    void startProgress();

    void stopProgress();

    void hide();

    void show();
}
