package com.syratro.android.utils;

import java.util.Locale;

public class TimeUtil {

    /** A duration in milliseconds as mm:ss, or H:mm:ss from one hour on. */
    public static String getTimeSmartFormat(long millis) {
        long seconds = Math.max(0, millis / 1000);
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
