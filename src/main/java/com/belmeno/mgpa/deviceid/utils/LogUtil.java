/*
 * Routes device-ID logging either to a proxy installed with setProxy or, when none is set, to
 * android.util.Log under one fixed tag. Proxy messages carry the tag inside the text, since each
 * proxy method takes a single string.
 */
package com.belmeno.mgpa.deviceid.utils;

import android.util.Log;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

public class LogUtil {
    private static final String TAG = "DeviceID";
    private static IDeviceIDGetter.LogTool sLogTool;

    public static void setProxy(IDeviceIDGetter.LogTool proxy) {
        sLogTool = proxy;
    }

    public static void debug(String msg, Object... args) {
        // Only debug runs msg through String.format, so a literal percent sign in msg must be
        // written as %% here.
        String message = String.format(msg, args);
        if (sLogTool != null) {
            sLogTool.debug(String.format("%s: %s", TAG, message));
        } else {
            Log.d(TAG, message);
        }
    }

    public static void error(String msg) {
        if (sLogTool != null) {
            sLogTool.error(String.format("%s: %s", TAG, msg));
        } else {
            Log.e(TAG, msg);
        }
    }

    public static void error(String msg, Throwable t) {
        if (sLogTool != null) {
            sLogTool.error(String.format("%s: %s", TAG, msg));
            // With a proxy set, the throwable goes to standard error; without one, only msg is
            // logged.
            t.printStackTrace();
        } else {
            Log.e(TAG, msg);
        }
    }

    public static void print(String msg) {
        if (sLogTool != null) {
            sLogTool.print(String.format("%s: %s", TAG, msg));
        } else {
            Log.i(TAG, msg);
        }
    }
}
