/*
 * Sorts the active network into the NET_* codes, splitting mobile connections by radio subtype.
 * Any failure, including a missing permission, gives NET_NONE and not connected.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.tencent.gcloud.gpm.utils.Pair;

public final class NetworkUtil {
    public static final int NET_NONE = 0;
    public static final int NET_WIFI = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;
    public static final int NET_5G = 5;
    public static final int NET_OTHER = 6;

    private NetworkUtil() {
    }

    /** The active network's type (NET_*) and whether it is connected. */
    @SuppressWarnings("deprecation")
    public static Pair<Integer, Boolean> getNetworkState(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // No active network, as in airplane mode, gives NET_NONE and false.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null) {
                return new Pair<>(NET_NONE, false);
            }
            int type;
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                type = NET_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                type = mobileType(info.getSubtype());
            } else {
                // Ethernet, Bluetooth, VPN and all other transports map to NET_OTHER.
                type = NET_OTHER;
            }
            // A network that exists but is still connecting reports its type with false.
            return new Pair<>(type, info.isConnected());
        } catch (Exception e) {
            return new Pair<>(NET_NONE, false);
        }
    }

    private static int mobileType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NET_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NET_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NET_5G;
            // Every unlisted subtype counts as 3G, including HSPA and NETWORK_TYPE_UNKNOWN.
            default:
                return NET_3G;
        }
    }
}
