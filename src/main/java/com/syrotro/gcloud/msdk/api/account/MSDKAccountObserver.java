package com.syrotro.gcloud.msdk.api.account;

/**
 * Observer that the game hands to the native MSDK core (MSDKAccount.setAccountObserver); the core calls it
 * back through JNI. No Java code calls a member of it.
 */
public interface MSDKAccountObserver {
}
