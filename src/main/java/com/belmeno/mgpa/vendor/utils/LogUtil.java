/*
 * Sends formatted log messages to an injected IVendorBridge.LogTool, prefixed with the
 * VendorBridge tag, or to android.util.Log under that tag when setProxy has not supplied a tool.
 * String.format expands the arguments before either sink is chosen.
 */
package com.belmeno.mgpa.vendor.utils;

import android.util.Log;

import com.belmeno.mgpa.vendor.IVendorBridge;

public class LogUtil {
    public static final boolean DEBUG = false;

    private static final String TAG = "VendorBridge";
    private static IVendorBridge.LogTool sLogTool;

    /**
     * Formatting happens first, so a format string that does not match its arguments throws
     * IllegalFormatException whichever sink is active.
     */
    public static void debug(String format, Object... args) {
        String log = String.format(format, args);
        if (null != sLogTool) {
            sLogTool.debug(String.format("%s: %s", TAG, log));
        } else {
            Log.d(TAG, log);
        }
    }

    public static void error(String msg) {
        if (null != sLogTool) {
            sLogTool.error(String.format("%s: %s", TAG, msg));
        } else {
            Log.e(TAG, msg);
        }
    }

    public static void error(String msg, Throwable throwable) {
        if (null != sLogTool) {
            sLogTool.error(String.format("%s: %s", TAG, msg));
            // With a proxy set, the throwable goes only to printStackTrace; without one, only msg
            // is logged and the throwable is not passed on.
            throwable.printStackTrace();
        } else {
            Log.e(TAG, msg);
        }
    }

    public static void print(String format, Object... args) {
        String log = String.format(format, args);
        if (null != sLogTool) {
            sLogTool.print(String.format("%s: %s", TAG, log));
        } else {
            Log.i(TAG, log);
        }
    }

    public static void setProxy(IVendorBridge.LogTool logTool) {
        sLogTool = logTool;
    }
}
