/*
 * Lazily created singleton with no state; isWifi asks ConnectivityManager afresh on each call
 * instead of caching an answer.
 */
package com.tencent.vasd.h5ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/** Tells the kind of the active network. */
public class NetworkManager {
    private static NetworkManager mInstance;

    public static synchronized NetworkManager getInstance() {
        if (mInstance == null) {
            mInstance = new NetworkManager();
        }
        return mInstance;
    }

    /** True when the active network goes over Wi-Fi. */
    public boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // No active network, or no capabilities for it, gives false; hasTransport checks the link
        // type, not whether the network has working internet access.
        Network network = cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
