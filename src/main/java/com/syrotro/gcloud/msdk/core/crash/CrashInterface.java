/*
 * Contract that each crash channel implements. reportException hands over a whole crash in one
 * call, with its stacks as one string and its extra details as a string map.
 */
package com.syrotro.gcloud.msdk.core.crash;

import java.util.HashMap;

/**
 * A crash-report channel plug-in (com.syrotro.gcloud.msdk.pelronix.crash.&lt;Name&gt;Crash).
 */
public interface CrashInterface {
    void init();

    void setUserId(String openID);

    void setUserValue(String key, String value);

    void logInfo(int priority, String tag, String info);

    void reportException(int crashType, String crashName, String crashContent, String stacks, HashMap<String, String> extraInfo);
}
