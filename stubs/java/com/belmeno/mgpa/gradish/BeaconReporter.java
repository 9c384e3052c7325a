package com.belmeno.mgpa.gradish;

import android.util.Log;

import com.belmeno.mgpa.report.entity.BeaconEvent;

import java.util.HashMap;

/**
 * Stand-in for the Beacon analytics upload (an analytics service, not rebuilt): each report is
 * logged.
 */
public class BeaconReporter {

    public static void report(BeaconEvent event, HashMap<String, String> params) {
        Log.i(SdkConstants.LOG_TAG, "[BeaconReporter] " + event + " " + params);
    }
}
