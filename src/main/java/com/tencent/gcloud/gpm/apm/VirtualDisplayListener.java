/*
 * Display listener that is registered only when the strategy has DISPLAY_LISTENER on at
 * construction; otherwise mDisplayManager stays null and no callbacks arrive. Lifecycle calls from
 * LifeCycleMgr gate the refresh-rate posts, and onDestroy unregisters the listener.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

/**
 * With DISPLAY_LISTENER on, posts the main display's refresh rate each time it changes while the
 * app is in front, and logs virtual displays (casting, recording) being added or removed.
 */
public class VirtualDisplayListener implements ActivityStatusChangedInterface, DisplayManager.DisplayListener {
    private DisplayManager mDisplayManager;
    /**
     * Starts false, so changes are posted until the first background call.
     */
    private volatile boolean mIsBackgroud = false;

    public VirtualDisplayListener(Context context, APMCCStrategy strategy) {
        if (!strategy.isFeatureEnabled("DISPLAY_LISTENER")) {
            return;
        }
        mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (mDisplayManager != null) {
            // Callbacks run on the main looper, whatever thread builds this object.
            mDisplayManager.registerDisplayListener(this, new Handler(Looper.getMainLooper()));
        }
    }

    @Override
    public void onDisplayAdded(int displayId) {
        GPMLogger.i("display added: " + displayId);
    }

    @Override
    public void onDisplayRemoved(int displayId) {
        GPMLogger.i("display removed: " + displayId);
    }

    @Override
    public void onDisplayChanged(int displayId) {
        // Only the built-in screen is reported; changes to a cast or recording display are
        // dropped, as are all changes while the app is in the background.
        if (mIsBackgroud || displayId != Display.DEFAULT_DISPLAY) {
            return;
        }
        Display display = mDisplayManager.getDisplay(displayId);
        if (display != null) {
            // The rate is truncated to whole Hz: 59.94 becomes 59.
            GPMNativeHelper.postFreshRate((int) display.getRefreshRate());
        }
    }

    @Override
    public void backgroud() {
        mIsBackgroud = true;
    }

    @Override
    public void foreground() {
        mIsBackgroud = false;
    }

    @Override
    public void onDestroy() {
        // Null when the feature was off, so there is nothing to unregister.
        if (mDisplayManager != null) {
            mDisplayManager.unregisterDisplayListener(this);
        }
    }
}
