/*
 * Thin wrappers over android.util.Log. error always logs under the SDK's own tag and includes the
 * throwable's stack trace.
 */
package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

import com.belmeno.mgpa.gradish.SdkConstants;

/**
 * The SDK's log: each call goes to android.util.Log under the caller's tag.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String msg, Throwable t) {
        Log.e(SdkConstants.LOG_TAG, msg, t);
    }
}
