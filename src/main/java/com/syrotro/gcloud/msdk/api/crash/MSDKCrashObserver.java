package com.syrotro.gcloud.msdk.api.crash;

/**
 * Observer that the game hands to the native MSDK core (MSDKCrash.setCrashObserver); the core calls it
 * back through JNI. No Java code calls a member of it.
 */
public interface MSDKCrashObserver {
}
