/*
 * Gates work on the WRITE_EXTERNAL_STORAGE permission. The boolean check reports whether the
 * permission is held, and when it isn't, it starts the system request under REQUEST_STORAGE (100).
 * The callback overload passes that same answer on to onGranted or onDenied.
 */
package com.tools.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

/**
 * Runs an action only once the external storage permission is granted, and asks for it otherwise.
 */
public class ActionGate {
    static final int REQUEST_STORAGE = 100;

    public interface Callback {
        void onGranted();

        void onDenied();
    }

    /**
     * Returns false at once when the permission is missing, so the outcome of the request it
     * starts arrives later, through the activity's permission result for REQUEST_STORAGE.
     */
    public static boolean check(Activity activity) {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        return false;
    }

    public static void check(Activity activity, Callback callback) {
        if (check(activity)) {
            callback.onGranted();
        } else {
            // Here onDenied means only "not granted yet": the request just started may still be
            // answered yes.
            callback.onDenied();
        }
    }
}
