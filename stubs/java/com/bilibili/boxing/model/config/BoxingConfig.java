// Stand-in for Boxing (com.bilibili.boxing): what the picker offers; written into the picker's Intent.
package com.bilibili.boxing.model.config;

import android.content.Intent;

public class BoxingConfig {
    public static final String EXTRA_MODE = "com.bilibili.boxing.mode";
    public static final String EXTRA_CROP_URI = "com.bilibili.boxing.crop_uri";
    public static final String EXTRA_CROP_X = "com.bilibili.boxing.crop_x";
    public static final String EXTRA_CROP_Y = "com.bilibili.boxing.crop_y";
    public static final String EXTRA_CAMERA = "com.bilibili.boxing.camera";
    public static final String EXTRA_GIF = "com.bilibili.boxing.gif";

    public enum Mode {
        SINGLE_IMG, MULTI_IMG, VIDEO
    }

    private final Mode mode;
    private BoxingCropOption cropOption;
    private boolean needCamera;
    private boolean needGif;

    public BoxingConfig(Mode mode) {
        this.mode = mode;
    }

    public BoxingConfig withCropOption(BoxingCropOption cropOption) {
        this.cropOption = cropOption;
        return this;
    }

    /** Look only: the stand-in picker shows a blank cell until the thumbnail loads. */
    public BoxingConfig withMediaPlaceHolderRes(int res) {
        return this;
    }

    /**
     * The icon resource is ignored; the library shows it on the camera cell.
     */
    public BoxingConfig needCamera(int cameraRes) {
        needCamera = true;
        return this;
    }

    public BoxingConfig needGif() {
        needGif = true;
        return this;
    }

    /**
     * Writes each setting as its own extra, where the library passes the whole config as one
     * parcelable.
     */
    public void writeTo(Intent intent) {
        intent.putExtra(EXTRA_MODE, mode.name());
        intent.putExtra(EXTRA_CAMERA, needCamera);
        intent.putExtra(EXTRA_GIF, needGif);
        if (cropOption != null) {
            intent.putExtra(EXTRA_CROP_URI, cropOption.destination);
            intent.putExtra(EXTRA_CROP_X, cropOption.aspectX);
            intent.putExtra(EXTRA_CROP_Y, cropOption.aspectY);
        }
    }
}
