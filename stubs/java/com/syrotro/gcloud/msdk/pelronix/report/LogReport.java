// Stand-in for a channel plug-in that the MSDK router loads by name (LogReport); the channel SDK is absent.
package com.syrotro.gcloud.msdk.pelronix.report;

import android.util.Log;

import com.syrotro.gcloud.msdk.core.report.ReportInterface;

import java.util.HashMap;

/**
 * Stand-in for an analytics channel plug-in (the channel SDKs are absent): logs each call under the
 * tag "LogReport".
 */
public class LogReport implements ReportInterface {
    private static final String TAG = "LogReport";

    public LogReport() {
        Log.i(TAG, "created");
    }

    @Override
    public void init() {
        Log.i(TAG, "init");
    }

    @Override
    public void reportEvent(String eventName, String action, HashMap<String, String> info, boolean immediately, String extraJson) {
        Log.i(TAG, "reportEvent " + eventName + " " + action + " " + info + " " + immediately);
    }

    @Override
    public void setPushToken(String platType, String extraJson) {
        Log.i(TAG, "setPushToken " + platType);
    }
}
