/*
 * Starts a Wi-Fi scan on demand and returns the number of results, counting the 5 GHz entries for
 * the log. The activity callbacks set a volatile flag, so scans are refused while the app is in
 * the background. The strategy passed to the constructor is not kept.
 */
package com.tencent.gcloud.gpm.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.tencent.gcloud.gpm.apm.ActivityStatusChangedInterface;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.List;

/**
 * Wi-Fi scan on request, while the app is in front: logs the networks seen and how many are on
 * 5 GHz.
 */
public class WifiScanner implements ActivityStatusChangedInterface {
    private final Context mContext;
    private volatile boolean mIsBackgroud = false;

    public WifiScanner(Context context, APMCCStrategy strategy) {
        // Holding the application context keeps this object from holding an activity alive.
        mContext = context.getApplicationContext();
    }

    @SuppressWarnings("deprecation")
    public int ScanWifi() {
        if (mIsBackgroud) {
            // -1 means no scan result: the app is in the background, Wi-Fi is off, or an exception
            // occurred. A successful call returns the result count, which may be 0.
            return -1;
        }
        try {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            if (wm == null || !wm.isWifiEnabled()) {
                return -1;
            }
            // startScan only requests a scan; getScanResults returns the last known list, which
            // may predate this request.
            wm.startScan();
            List<ScanResult> results = wm.getScanResults();
            int band5g = 0;
            for (ScanResult result : results) {
                // Frequency is in MHz, so for example 2437 is not counted and 5180 is.
                if (result.frequency > 4900) {
                    band5g++;
                }
            }
            GPMLogger.i("wifi scan: " + results.size() + " networks, " + band5g + " on 5GHz");
            return results.size();
        } catch (Exception e) {
            GPMLogger.e("ScanWifi: " + e.getMessage());
            return -1;
        }
    }

    @Override
    public void backgroud() {
        mIsBackgroud = true;
    }

    @Override
    public void foreground() {
        mIsBackgroud = false;
    }

    @Override
    public void onDestroy() {
    }
}
