/*
 * Exposes two static native methods with no Java-side logic.
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

public class PxVMUtils {

    public static native String getPixEncryptKey();

    public static native void checkPxEnv();
}
