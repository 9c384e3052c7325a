/*
 * Joins the DNS servers of the currently active network into one comma-separated string. It
 * returns an empty string when there is no active network, when there are no link properties, or
 * on any exception.
 */
package com.tencent.gcloud.gpm.gem.base.sys;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.net.InetAddress;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /** The active network's DNS servers, comma-separated; "" when none is known. */
    public static String getLocalDnsServers(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetwork needs API level 23 or later.
            Network network = cm.getActiveNetwork();
            LinkProperties link = network == null ? null : cm.getLinkProperties(network);
            if (link == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (InetAddress dns : link.getDnsServers()) {
                // Commas go only between entries, so two servers give "a,b" and a single server
                // gives just "a".
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(dns.getHostAddress());
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
