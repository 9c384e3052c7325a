/*
 * The script-VM form of the view callback. It adds onViewCreated, which MSDKPxViewCallback lacks,
 * so view creation can be reported to scripts.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

/**
 * Results of JSMSDKPxView for the script VM, which implements it through
 * MSDKCallbackImpl.CreateCallback. Same arguments as MSDKPxViewCallback.
 */
public interface JSMSDKPxViewCallback {
    /**
     * The one method without a counterpart in MSDKPxViewCallback.
     */
    void onViewCreated(String serviceSeq, int viewId, int tipCode, String message);

    void onLoadUrl(String serviceSeq, int viewId, int tipCode, String message);

    void onSetPosition(String serviceSeq, int viewId, int tipCode, String message);

    void onSetSize(String serviceSeq, int viewId, int tipCode, String message);

    void onSetVisibility(String serviceSeq, int viewId, int tipCode, String message);

    void onViewAdded(String serviceSeq, int viewId, int tipCode, String message);

    void onViewMessage(String serviceSeq, int viewId, int tipCode, String message);

    void onViewRemoved(String serviceSeq, int viewId, int tipCode, String message);
}
