/*
 * Sends error and debug lines to android.util.Log under the fixed tag unless one is passed; a null
 * message is logged as the text "null".
 */
package com.syratro.android.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "Syratro";

    public static void e(String message) {
        e(TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
