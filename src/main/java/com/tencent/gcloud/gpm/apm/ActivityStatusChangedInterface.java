/*
 * Listener set that LifeCycleMgr calls from Application lifecycle callbacks, which arrive on the
 * main thread.
 */
package com.tencent.gcloud.gpm.apm;

/** Told by LifeCycleMgr when the app goes to the background, comes back, or ends. */
public interface ActivityStatusChangedInterface {
    void backgroud();

    void foreground();

    void onDestroy();
}
