/*
 * Static state shared by the whole SDK. It holds the game activity and the optional current
 * activity, and creates the lifecycle manager once. initialize must run first. It sets the log
 * switches from the INI settings, (re)initializes the manager with the activity, hooks the PixUI
 * views to native and then replays onCreate with the activity's intent. Result, intent and
 * permission calls made before initialize are dropped.
 */
package com.syrotro.gcloud.msdk.pelronix.core;

import android.app.Activity;
import android.content.Intent;

import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleManager;
import com.syrotro.gcloud.msdk.pelronix.core.pxview.MSDKPxViewAdapterHelper;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXINI;

/**
 * The MSDK platform hub on the Java side: holds the game activity and the current activity, owns
 * the one lifecycle manager and routes the activity's results, intents and permission answers to
 * it.
 */
public class MSDKPlatform {

    /**
     * Volatile so a thread other than the one that called initialize sees the latest activity.
     */
    private static volatile Activity sActivity;
    /**
     * Null until setActivityCur is called, and set back to null to fall back to the game activity.
     */
    private static volatile Activity sActivityCur;
    /**
     * Assigned only inside the synchronized initialize; a null value means initialize hasn't run
     * yet.
     */
    private static MSDKPIXLifeCycleManager sLifeCycleManager;

    /** The game's main activity, set by {@link #initialize}. */
    public static Activity getActivity() {
        return sActivity;
    }

    /** The activity in front, or the game's activity when none was set. */
    public static Activity getActivityCur() {
        // Example: after setActivityCur(null), this returns the game activity again.
        return sActivityCur != null ? sActivityCur : sActivity;
    }

    public static void setActivityCur(Activity activity) {
        sActivityCur = activity;
    }

    /**
     * Synchronized so that two threads can't each create a manager. Calling it again with a new
     * activity reuses the existing manager.
     */
    public static synchronized void initialize(Activity activity) {
        sActivity = activity;
        // The log switches are set before anything below logs, so the first messages already
        // follow the INI settings.
        MSDKLog.setIsDebug(MSDKPIXINI.isDebug());
        MSDKLog.setIsCloseLog(MSDKPIXINI.isClose());
        MSDKLog.setIsUseXLog(MSDKPIXINI.isUseXLog());
        MSDKLog.setGameID(MSDKPIXINI.getGameID());
        // the manager's cache must exist before anything dispatches to it
        if (sLifeCycleManager == null) {
            sLifeCycleManager = new MSDKPIXLifeCycleManager();
        }
        sLifeCycleManager.initialize(activity);
        MSDKPxViewAdapterHelper.initialize();
        MSDKLog.i("", "MSDK platform initialized with " + activity);
        // Runs last, so that any code responding to onCreate finds the manager and the PixUI
        // listener already in place.
        sLifeCycleManager.execOnCreate(activity.getIntent());
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this null check, an early callback would throw; the event is simply lost
        // instead.
        if (sLifeCycleManager != null) {
            sLifeCycleManager.execOnActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Intent intent) {
        if (sLifeCycleManager != null) {
            sLifeCycleManager.execOnNewIntent(intent);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (sLifeCycleManager != null) {
            sLifeCycleManager.execOnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
