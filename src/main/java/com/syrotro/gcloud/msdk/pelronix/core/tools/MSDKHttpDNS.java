/*
 * Resolves a host name to an address through the HttpDNS Resolver and logs each lookup and its
 * result. On first use it initializes the Resolver with the current activity and the MSDK_GAME_ID
 * value read through IT.getConfig.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.tencent.itop.httpdns.Resolver;

public class MSDKHttpDNS {
    private volatile static boolean isInit = false;

    private static void checkAndInit(String desc) {
        if (!isInit) {
            MSDKLog.d(desc, "http dns init");
            Resolver.getInstance()
                    .initWithTDM(
                            MSDKPlatform.getActivity(),
                            IT.getConfig(
                                    "MSDK_GAME_ID",
                                    ""
                            ),
                            1000,
                            false,
                            2003
                    );
            isInit = true;
        }
    }

    public static String resolve(String desc, String host) {
        MSDKLog.d(desc, "dns resolve:" + host);
        checkAndInit(desc);
        // Returns whatever the Resolver gives for the host; no fallback lookup happens here.
        String bestIP = Resolver.getInstance().getAddrByName(host);
        MSDKLog.d(desc, "DNS resolve result:" + bestIP);
        return bestIP;
    }
}
