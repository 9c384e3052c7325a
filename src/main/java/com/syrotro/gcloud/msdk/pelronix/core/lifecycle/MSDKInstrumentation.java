/*
 * Instrumentation subclass that relays the lifecycle calls of one activity class to the
 * MSDKPIXLifeCycleDispatcher singleton. Each override first runs the framework behaviour through
 * super, so the activity's own callback completes before the dispatcher hears of it. It then
 * forwards the event only when isInterceptDispatch lets the activity through. The watched activity
 * is fixed at construction.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

public class MSDKInstrumentation extends Instrumentation {

    /**
     * Only its class is used for matching: any activity that is an instance of it, including
     * subclasses, is dispatched.
     */
    private Activity mWatchActivity;

    MSDKInstrumentation(Activity activity) {
        super();
        mWatchActivity = activity;
    }
    private boolean isInterceptDispatch(Activity activity){
        // Returns true, meaning skip dispatch, when no activity is watched or the given one is not
        // of the watched class; a null activity is also skipped because isInstance(null) is false.
        return mWatchActivity == null || !mWatchActivity.getClass().isInstance(activity);
    }

    @Override
    public void callActivityOnDestroy(Activity activity) {
        // super runs before the filter, so every activity still gets its normal lifecycle call
        // whether or not it is dispatched.
        super.callActivityOnDestroy(activity);
        if(isInterceptDispatch(activity)){
            return;
        }

        MSDKPIXLifeCycleDispatcher.getInstance().onActivityDestroyed(activity);
    }

    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        super.callActivityOnCreate(activity, icicle);
        if(isInterceptDispatch(activity)){
            return;
        }
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityCreated(activity, icicle);
    }

    @Override
    public void callActivityOnPause(Activity activity) {
        super.callActivityOnPause(activity);
        if(isInterceptDispatch(activity)){
            return;
        }
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityPaused(activity);
    }

    @Override
    public void callActivityOnResume(Activity activity) {
        super.callActivityOnResume(activity);
        if(isInterceptDispatch(activity)){
            return;
        }
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityResumed(activity);
    }

    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        super.callActivityOnSaveInstanceState(activity, outState);
        if(isInterceptDispatch(activity)){
            return;
        }
        MSDKPIXLifeCycleDispatcher.getInstance().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void callActivityOnStart(Activity activity) {
        super.callActivityOnStart(activity);
        if(isInterceptDispatch(activity)){
            return;
        }
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityStarted(activity);
    }

    @Override
    public void callActivityOnStop(Activity activity) {
        super.callActivityOnStop(activity);

        if(isInterceptDispatch(activity)){
            return;
        }

        MSDKPIXLifeCycleDispatcher.getInstance().onActivityStopped(activity);
    }
}
