/*
 * Holds the popup service's host as a mutable static shared across threads.
 */
package com.syrotro.gcloud.msdk.popup.network;

public class MSDKPopupUriConstants {
    /**
     * Host of the popup service, e.g. "http://host:port". It has no default: it is set by
     * MSDKPopup.requestRemoteConfig, from MSDK_POP_URL in assets/MSDKConfig.ini on the v2 gate.
     */
    public static volatile String HOST = "";
}
