/*
 * Routes each MSDKPxViewCallback event into the single static helper
 * MSDKPxViewAdapterHelper.onPxViewCallback. The event's method name is passed as a string,
 * followed by the unchanged sequence id, view id, code and message.
 */
package com.syrotro.gcloud.msdk.pelronix.core.pxview;

/**
 * Package-private and stateless, so any number of instances behave alike.
 */
class MSDKPxViewManagerInnerCallback implements MSDKPxViewCallback
{

    @Override
    public void onLoadUrl(String serviceSeq, int viewId, int tipCode, String message)
    {
        // Each string is the name of the method it sits in; since the helper receives only the
        // string, keep the two in step when renaming.
        MSDKPxViewAdapterHelper.onPxViewCallback("onLoadUrl", serviceSeq, viewId, tipCode, message);
    }

    @Override
    public void onSetPosition(String serviceSeq, int viewId, int tipCode, String message)
    {
        MSDKPxViewAdapterHelper.onPxViewCallback("onSetPosition", serviceSeq, viewId, tipCode, message);
    }

    @Override
    public void onSetSize(String serviceSeq, int viewId, int tipCode, String message)
    {
        MSDKPxViewAdapterHelper.onPxViewCallback("onSetSize", serviceSeq, viewId, tipCode, message);
    }

    @Override
    public void onSetVisibility(String serviceSeq, int viewId, int tipCode, String message)
    {
        MSDKPxViewAdapterHelper.onPxViewCallback("onSetVisibility", serviceSeq, viewId, tipCode, message);
    }

    @Override
    public void onViewAdded(String serviceSeq, int viewId, int tipCode, String message)
    {
        MSDKPxViewAdapterHelper.onPxViewCallback("onViewAdded", serviceSeq, viewId, tipCode, message);
    }

    @Override
    public void onViewMessage(String serviceSeq, int viewId, int tipCode, String message)
    {
        MSDKPxViewAdapterHelper.onPxViewCallback("onViewMessage", serviceSeq, viewId, tipCode, message);
    }

    @Override
    public void onViewRemoved(String serviceSeq, int viewId, int tipCode, String message)
    {
        MSDKPxViewAdapterHelper.onPxViewCallback("onViewRemoved", serviceSeq, viewId, tipCode, message);
    }

}
