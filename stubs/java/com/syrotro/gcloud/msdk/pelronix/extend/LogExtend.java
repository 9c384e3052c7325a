// Stand-in for a channel plug-in that the MSDK router loads by name (LogExtend); the channel SDK is absent.
package com.syrotro.gcloud.msdk.pelronix.extend;

import android.util.Log;

/**
 * Stand-in for an extension channel plug-in (the channel SDKs are absent): its one method logs
 * what it is asked under the tag "LogExtend" and returns that line.
 */
public class LogExtend {
    private static final String TAG = "LogExtend";
    private final String createdWith;

    public LogExtend(String extraJson) {
        this.createdWith = extraJson;
        Log.i(TAG, "created with " + extraJson);
    }

    public String log(String paramsJson, String extraJson) {
        String line = "log " + paramsJson + " " + extraJson + " (created with " + createdWith + ")";
        Log.i(TAG, line);
        return line;
    }
}
