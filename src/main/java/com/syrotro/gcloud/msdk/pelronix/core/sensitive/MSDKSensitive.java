/*
 * Stores consent to collect sensitive data as a string in the MSDK key-value store.
 */
package com.syrotro.gcloud.msdk.pelronix.core.sensitive;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKWare;

/**
 * Consent to collect sensitive device data, kept in the MSDK store where MSDKSensitiveHelper and
 * the native core read it.
 */
public class MSDKSensitive {

    public static void setCouldCollectSensitiveInfo(boolean could) {
        // Saved as the text "true" or "false", so readers must parse the string back.
        MSDKWare.set(MSDKWare.Key.KEY_SENSITIVE_COULD_COLLECT, String.valueOf(could));
    }
}
