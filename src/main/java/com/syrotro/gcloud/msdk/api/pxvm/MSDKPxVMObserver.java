/*
 * Single callback; each openUrl result arrives as one MSDKPxVMRet object.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

/**
 * The game's observer of MSDKPxVM: gets each result of openUrl.
 */
public interface MSDKPxVMObserver {
    void onPxVMRetNotify(MSDKPxVMRet ret);
}
