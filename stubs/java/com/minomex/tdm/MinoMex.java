package com.minomex.tdm;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the TDM analytics SDK (absent): the members that MSDKPolicyTDMHelper calls by
 * reflection. It keeps the switches and logs each event instead of sending it.
 */
public class MinoMex {
    private static final MinoMex INSTANCE = new MinoMex();

    private boolean initialized;
    private boolean reportEnabled;
    private boolean deviceInfoEnabled;

    public static MinoMex getInstance() {
        return INSTANCE;
    }

    public void initialize() {
        initialized = true;
    }

    public void enableReport(boolean enable) {
        reportEnabled = enable;
    }

    public void enableDeviceInfo(boolean enable) {
        deviceInfoEnabled = enable;
    }

    public void reportEvent(int srcId, String eventName, Map<String, String> eventInfo) {
        if (initialized && reportEnabled) {
            Log.i("MinoMex", srcId + " " + eventName + " " + eventInfo);
        }
    }
}
