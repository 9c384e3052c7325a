/*
 * The contract of an analytics channel plug-in: set it up, send events and pass on a push token.
 */
package com.syrotro.gcloud.msdk.core.report;

import java.util.HashMap;

/**
 * An analytics channel plug-in (com.syrotro.gcloud.msdk.pelronix.report.&lt;PlatID&gt;Report).
 */
public interface ReportInterface {
    void init();

    /**
     * When immediately is true, the event is asked to be sent at once; extraJson carries
     * channel-specific options.
     */
    void reportEvent(String eventName, String action, HashMap<String, String> info, boolean immediately, String extraJson);

    void setPushToken(String platType, String extraJson);
}
