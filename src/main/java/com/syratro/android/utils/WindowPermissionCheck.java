package com.syratro.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Checks and requests the permission to draw over other apps, which the floating call window needs.
 */
public class WindowPermissionCheck {

    /** The request code that the result comes back with. */
    public static final int REQUEST_CODE = 8888;

    public interface OnWindowPermissionListener {
        void onSuccess(int requestCode);

        void onFailure();
    }

    public static boolean checkPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** Opens the system screen where the user grants the permission. */
    public static void requestOverlayPermission(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Hands the outcome of the system screen to the listener. */
    public static void onActivityResult(Activity activity, int requestCode, OnWindowPermissionListener listener) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        if (checkPermission(activity)) {
            listener.onSuccess(requestCode);
        } else {
            listener.onFailure();
        }
    }
}
