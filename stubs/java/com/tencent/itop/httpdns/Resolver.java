// Stand-in for the ITOP HttpDNS resolver (vendor SDK, absent): resolves through the platform's DNS.
package com.tencent.itop.httpdns;

import android.content.Context;
import android.util.Log;

import java.net.InetAddress;

/** Resolves host names to one IP address text. */
public class Resolver {
    private static final String TAG = "Resolver";
    private static final Resolver INSTANCE = new Resolver();

    public static Resolver getInstance() {
        return INSTANCE;
    }

    public void initWithTDM(Context context, String appId, int timeoutMs, boolean debug, int srcId) {
        Log.i(TAG, "init appId " + appId + " timeout " + timeoutMs + " src " + srcId);
    }

    /** The host's first address, or "" when it can't be resolved. */
    public String getAddrByName(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            Log.w(TAG, "can't resolve " + host + ": " + e);
            return "";
        }
    }
}
