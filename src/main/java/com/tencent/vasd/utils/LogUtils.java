/*
 * Writes debug and error messages to Logcat under one fixed tag, skipping null or empty text and
 * doing nothing while the mutable DEBUG flag is false.
 */
package com.tencent.vasd.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "FastWebView";
    public static boolean DEBUG = true;

    public static void d(String content) {
        if(content == null || "".equals(content)) {
            return;
        }
        if (DEBUG) {
            Log.d(TAG, content);
        }
    }

    public static void e(String content) {
        if(content == null || "".equals(content)) {
            return;
        }
        if (DEBUG) {
            Log.e(TAG, content);
        }
    }
}
