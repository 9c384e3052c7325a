/*
 * Static logger under one tag. Two volatile flags can only be switched on, never off, and an
 * optional observer receives result codes. Being volatile, a flag or observer set on one thread is
 * seen by logging calls on other threads.
 */
package com.tencent.gcloud.gpm.utils;

import android.util.Log;

import com.tencent.gcloud.gpm.messageobserver.IMessageObserver;

/**
 * SDK log. Verbose lines need verbose mode and debug lines debug mode; info, warnings and errors
 * always go out. dispatch hands a result code to the installed log observer.
 */
public final class GPMLogger {
    private static final String TAG = "GPM";
    private static volatile boolean sDebug = false;
    private static volatile boolean sVerbose = false;
    private static volatile IMessageObserver sLogObserver = null;

    private GPMLogger() {
    }

    public static void enableDebugMode() {
        sDebug = true;
    }

    public static void enableVerboseMode() {
        sVerbose = true;
    }

    public static boolean isDebugMode() {
        return sDebug;
    }

    public static void setLogObserver(IMessageObserver observer) {
        sLogObserver = observer;
    }

    public static void dispatch(int code, String func) {
        // Reading the field once into a local means a concurrent setLogObserver(null) cannot clear
        // it between the null check and the call.
        IMessageObserver observer = sLogObserver;
        if (observer != null) {
            observer.onMessage(code, func);
        }
    }

    public static void v(String msg) {
        // Verbose does not imply debug: each level checks only its own flag.
        if (sVerbose) {
            Log.v(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (sDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void w(Throwable t, String msg) {
        Log.w(TAG, msg, t);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
