/*
 * Application.ActivityLifecycleCallbacks implementation that forwards each lifecycle event to the
 * MSDKPIXLifeCycleDispatcher singleton, the same target MSDKInstrumentation uses. It filters by
 * the class of MSDKPlatform.getActivity(), which is read again on every event. Events are
 * therefore forwarded only while that activity is set, and only for instances of its class.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

public class MSDKPIXActivityLifeCycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Package-private, so instances can be created only from within this package.
     */
    MSDKPIXActivityLifeCycleCallback() {
    }

    private boolean isInterceptDispatch(Activity activity){
        // getActivity() is called twice per check; while it returns null every event is dropped,
        // and subclasses of the current activity's class also pass.
        return MSDKPlatform.getActivity() == null || !MSDKPlatform.getActivity().getClass().isInstance(activity);
    }
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if(isInterceptDispatch(activity)){
            return;
        }
        // A created event is forwarded only if MSDKPlatform already holds an activity at the
        // moment this callback fires.
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if(isInterceptDispatch(activity)){
            return;
        }
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if(isInterceptDispatch(activity)){
            return;
        }
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(isInterceptDispatch(activity)){
            return;
        }
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if(isInterceptDispatch(activity)){
            return;
        }
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if(isInterceptDispatch(activity)){
            return;
        }
        MSDKPIXLifeCycleDispatcher.getInstance().onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if(isInterceptDispatch(activity)){
            return;
        }
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityDestroyed(activity);
    }
}
