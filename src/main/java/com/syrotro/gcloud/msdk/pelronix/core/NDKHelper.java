/*
 * Lets Java ask the native core whether it is ready before relying on it.
 */
package com.syrotro.gcloud.msdk.pelronix.core;

/**
 * Java face of the MSDK native core: whether the core, which the game loads and starts, is ready.
 * Until it is, the Java side logs and works on its own.
 */
public class NDKHelper {

    /**
     * Needs the native library already loaded; if it is not, the call throws UnsatisfiedLinkError.
     */
    public static native boolean isCppReady();
}
