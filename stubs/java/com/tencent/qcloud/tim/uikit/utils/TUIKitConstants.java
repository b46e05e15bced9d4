// Stand-in for the app's customised TUIKit (com.tencent.qcloud.tim.uikit.utils): file locations.
package com.tencent.qcloud.tim.uikit.utils;

public class TUIKitConstants {
    /** Under java.io.tmpdir, which Android points at the app's cache directory. */
    public static final String IMAGE_DOWNLOAD_DIR = System.getProperty("java.io.tmpdir") + "/tuikit/image/download/";
}
