/*
 * Connects MSDKPxViewManager to native. initialize installs a listener whose results reach native
 * through onPxViewCallback, with the method name in front.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

/**
 * Java face of the MSDK native core for the PixUI views that native drives through
 * MSDKPxViewManager: the results of their operations go back to native.
 */
public class MSDKPxViewAdapterHelper {

    /**
     * Registers the callback that hands every MSDKPxViewManager result to native.
     */
    public static void initialize() {
        // MSDKPlatform.initialize calls this on every initialization, so a new inner callback is
        // created each time.
        MSDKPxViewManager.getInstance().setListener(new MSDKPxViewManagerInnerCallback());
    }

    /**
     * @param methodName the MSDKPxViewCallback method that reports the result
     */
    public static native void onPxViewCallback(String methodName, String serviceSeq, int viewId, int tipCode, String message);
}
