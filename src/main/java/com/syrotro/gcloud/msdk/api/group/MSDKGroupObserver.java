package com.syrotro.gcloud.msdk.api.group;

/**
 * Observer that the game hands to the native MSDK core (MSDKGroup.setGroupObserver); the core calls it
 * back through JNI. No Java code calls a member of it.
 */
public interface MSDKGroupObserver {
}
