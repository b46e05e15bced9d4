package com.syratro.android.utils;

import android.os.Build;

public class RomUtils {

    /** True on Meizu's Flyme system. */
    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
