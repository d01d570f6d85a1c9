/*
 * Both forms end in Log.e. String.valueOf turns a null message into the text "null" instead of
 * passing null on.
 */
package com.seltevex.smartdevice.utils;

import android.util.Log;

/**
 * Error-level logging under the app's tag, or a given one.
 */
public class LogUtil {

    private static final String TAG = "smartdevice";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
