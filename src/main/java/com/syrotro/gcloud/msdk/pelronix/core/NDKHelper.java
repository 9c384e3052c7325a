package com.syrotro.gcloud.msdk.pelronix.core;

/**
 * State of the MSDK native core. The core is a native library that the game loads and starts;
 * until it says so, the Java side logs and works on its own.
 */
public class NDKHelper {
    private static volatile boolean cppReady = false;

    public static boolean isCppReady() {
        return cppReady;
    }

    /** Called by the native core once it is initialised. */
    public static void setCppReady(boolean ready) {
        cppReady = ready;
    }
}
