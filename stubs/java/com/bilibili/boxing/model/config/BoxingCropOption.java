// Stand-in for Boxing (com.bilibili.boxing): where a cropped image goes and its aspect ratio.
package com.bilibili.boxing.model.config;

import android.net.Uri;

public class BoxingCropOption {
    final Uri destination;
    float aspectX, aspectY;

    public BoxingCropOption(Uri destination) {
        this.destination = destination;
    }

    public BoxingCropOption aspectRatio(float x, float y) {
        aspectX = x;
        aspectY = y;
        return this;
    }
}
