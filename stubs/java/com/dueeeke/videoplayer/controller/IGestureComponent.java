// Stand-in for DKPlayer 3.2 (com.dueeeke.videoplayer): a component told about horizontal seek slides.
package com.dueeeke.videoplayer.controller;

public interface IGestureComponent extends IControlComponent {
    void onStartSlide();

    void onStopSlide();

    void onPositionChange(int slidePosition, int currentPosition, int duration);
}
