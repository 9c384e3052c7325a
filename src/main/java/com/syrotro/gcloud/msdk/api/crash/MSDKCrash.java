/*
 * Declares static native methods through which Java calls the native crash module: registering an
 * observer, disabling reporting, setting user data, logging, reporting an exception, and fetching
 * an exception attachment as text or bytes.
 */
package com.syrotro.gcloud.msdk.api.crash;

import java.util.HashMap;

public class MSDKCrash
{
    // Java 调用 Native

    public native static void setCrashObserver(MSDKCrashObserver observer);

    public native static void closeCrashReport();

    public native static void setUserId(String openID);

    public native static void setUserValue(String key, String value);

    public native static void logInfo(int level, String TAG, String info);

    public native static void reportException(int crashType, String crashName, String crashContent, String strStacks,
            HashMap<String, String> extraInfo);

    public native static String attachmentMessageForException();

    public native static byte[] attachmentForException();

}
