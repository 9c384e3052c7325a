/*
 * Callbacks for one location request, matched to it by seqID.
 */
package com.syrotro.gcloud.msdk.pelronix.lbs;

/**
 * Result of one location request of {@link MSDKPIXGpsHelper}.
 */
public interface MSDKPIXGpsListener {
    /**
     * ret is the result code sent with a successful fix.
     */
    void onSuccess(String seqID, int ret, double longitude, double latitude);

    void onError(String seqID, int status);
}
