/*
 * Maps the active network's transports to one word for the page.
 */
package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

/**
 * The kind of network the device is on, as the page asks for it: "wifi", "mobile", "ethernet",
 * "other" or "none".
 */
public class EmbedWebViewNetwork {

    public static String getNetworkType(Context context) {
        // A null context, or no connectivity service, leads to "none".
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        // Without readable capabilities, for example when there is no active network, the result
        // is "none".
        if (caps == null) {
            return "none";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "mobile";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        return "other";
    }
}
