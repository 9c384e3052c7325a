package com.syrotro.gcloud.msdk.api.push;

/**
 * Observer that the game hands to the native MSDK core (MSDKPush.setPushObserver); the core calls it
 * back through JNI. No Java code calls a member of it.
 */
public interface MSDKPushObserver {
}
