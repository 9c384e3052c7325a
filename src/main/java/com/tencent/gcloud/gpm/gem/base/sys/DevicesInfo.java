/*
 * Reads Wi-Fi signal and link speed from the WifiManager connection info, and names the network
 * type from NetworkUtil's state, on each call. The mobile signal level is pushed instead:
 * startMobileSignalListener registers a PhoneStateListener on the main thread, and getSignalLevel
 * returns the last level it stored.
 */
package com.tencent.gcloud.gpm.gem.base.sys;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.tencent.gcloud.gpm.apm.NetworkUtil;
import com.tencent.gcloud.gpm.utils.GPMLogger;

/** Radio facts: Wi-Fi signal and speed, mobile signal level, network name. */
public final class DevicesInfo {
    /**
     * Volatile because the listener callback writes it while any thread may read it. -1 means no
     * reading has arrived yet.
     */
    private static volatile int sSignalLevel = -1;

    private DevicesInfo() {
    }

    @SuppressWarnings("deprecation")
    private static WifiInfo wifiInfo(Context context) {
        // Taken through the application context so the service is not tied to a shorter-lived
        // context. It is null only when the system offers no Wi-Fi service, and both getters map
        // that to -1.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** dBm of the connected Wi-Fi, -1 without one. */
    public static int getWifiRssi(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? -1 : info.getRssi();
    }

    /** Mbps of the connected Wi-Fi, -1 without one. */
    public static int getWifiLinkSpeed(Context context) {
        WifiInfo info = wifiInfo(context);
        return info == null ? -1 : info.getLinkSpeed();
    }

    /** Mobile signal level 0-4 from the listener, -1 before any reading. */
    public static int getSignalLevel() {
        return sSignalLevel;
    }

    /** "wifi", "2g" ... "5g", "other", or "none". */
    public static String getNetworkName(Context context) {
        // Any value other than the constants listed below falls through to "none".
        switch (NetworkUtil.getNetworkState(context).getLeft()) {
            case NetworkUtil.NET_WIFI:
                return "wifi";
            case NetworkUtil.NET_2G:
                return "2g";
            case NetworkUtil.NET_3G:
                return "3g";
            case NetworkUtil.NET_4G:
                return "4g";
            case NetworkUtil.NET_5G:
                return "5g";
            case NetworkUtil.NET_OTHER:
                return "other";
            default:
                return "none";
        }
    }

    @SuppressWarnings("deprecation")
    public static void startMobileSignalListener(final Context context) {
        // The listener is built inside the posted task because a PhoneStateListener created
        // without a Looper binds to the creating thread's Looper. Posting to the main looper lets
        // callers on any thread start it, and its callbacks then arrive on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Any exception from the telephony service is only logged, so the level keeps -1
                // or its last value.
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (tm != null) {
                        tm.listen(new PhoneStateListener() {
                            @Override
                            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                                sSignalLevel = signalStrength.getLevel();
                            }
                        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    }
                } catch (Exception e) {
                    GPMLogger.w("startMobileSignalListener: " + e.getMessage());
                }
            }
        });
    }
}
