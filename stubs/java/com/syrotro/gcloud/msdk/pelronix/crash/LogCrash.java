// Stand-in for a channel plug-in that the MSDK router loads by name (LogCrash); the channel SDK is absent.
package com.syrotro.gcloud.msdk.pelronix.crash;

import android.util.Log;

import com.syrotro.gcloud.msdk.core.crash.CrashInterface;

import java.util.HashMap;

/**
 * Stand-in for a crash-report channel plug-in (the channel SDKs are absent): logs each call under
 * the tag "LogCrash".
 */
public class LogCrash implements CrashInterface {
    private static final String TAG = "LogCrash";

    public LogCrash() {
        Log.i(TAG, "created");
    }

    @Override
    public void init() {
        Log.i(TAG, "init");
    }

    @Override
    public void setUserId(String openID) {
        Log.i(TAG, "setUserId " + openID);
    }

    @Override
    public void setUserValue(String key, String value) {
        Log.i(TAG, "setUserValue " + key + "=" + value);
    }

    @Override
    public void logInfo(int priority, String tag, String info) {
        Log.i(TAG, "logInfo " + priority + " " + tag + " " + info);
    }

    @Override
    public void reportException(int crashType, String crashName, String crashContent, String stacks, HashMap<String, String> extraInfo) {
        Log.i(TAG, "reportException " + crashType + " " + crashName + " " + crashContent + " " + extraInfo);
    }
}
