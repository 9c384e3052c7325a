/*
 * One method per view operation. All share the same argument shape, so one native bridge can relay
 * any of them by method name.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

/**
 * Results of the PixUI view operations, each with the caller's sequence id, the view id, a code
 * (0 for success) and a message.
 */
public interface MSDKPxViewCallback {
    /**
     * A tipCode other than 0 reports a failed load; message then explains why.
     */
    void onLoadUrl(String serviceSeq, int viewId, int tipCode, String message);

    void onSetPosition(String serviceSeq, int viewId, int tipCode, String message);

    void onSetSize(String serviceSeq, int viewId, int tipCode, String message);

    void onSetVisibility(String serviceSeq, int viewId, int tipCode, String message);

    void onViewAdded(String serviceSeq, int viewId, int tipCode, String message);

    void onViewMessage(String serviceSeq, int viewId, int tipCode, String message);

    void onViewRemoved(String serviceSeq, int viewId, int tipCode, String message);
}
