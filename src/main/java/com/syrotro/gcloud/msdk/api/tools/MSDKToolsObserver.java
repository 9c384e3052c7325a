package com.syrotro.gcloud.msdk.api.tools;

/**
 * Observer that the game hands to the native MSDK core (MSDKTools.setToolsObserver); the core calls it
 * back through JNI. No Java code calls a member of it.
 */
public interface MSDKToolsObserver {
}
