/*
 * Thin wrappers over android.util.Log that write every message under one fixed tag, so the policy
 * screens' output can be filtered as a group.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.util.Log;

/**
 * Log of the policy screens, under the tag "MSDKPolicy".
 */
public class MSDKPolicyLog {
    private static final String TAG = "MSDKPolicy";

    public static void d(String log) {
        Log.d(TAG, log);
    }

    public static void i(String log) {
        Log.i(TAG, log);
    }

    public static void w(String log) {
        Log.w(TAG, log);
    }

    public static void e(String log) {
        Log.e(TAG, log);
    }
}
