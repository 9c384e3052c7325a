/*
 * Registers one ActivityLifecycleCallbacks on the Application. It keeps two sets of live
 * activities and turns their transitions into listener calls. The listeners get foreground when
 * the started set goes from empty to one entry, background when that set empties, and onDestroy
 * when the created set empties. Listeners are copied at registration, and each call registers a
 * new callback with its own sets.
 */
package com.tencent.gcloud.gpm.apm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tencent.gcloud.gpm.utils.ApplicationProvider;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Follows the app's activities: the last one stopped sends the app to the background, the first
 * one started brings it back, the last one destroyed ends it. Registered once the app is running,
 * so an activity seen first stopping or destroyed counts only when none seen since is left.
 */
public final class LifeCycleMgr {
    private LifeCycleMgr() {
    }

    public static void registerLifeCycle(Context context, List<ActivityStatusChangedInterface> listeners) {
        // Without an Application nothing is registered, and the listeners are never called.
        Application app = ApplicationProvider.get(context);
        if (app == null) {
            GPMLogger.e("registerLifeCycle: no application");
            return;
        }
        final List<ActivityStatusChangedInterface> targets = new ArrayList<>(listeners);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Sets rather than counters, so an activity that is started twice without a stop
            // counts once.
            private final Set<Activity> mStartedActivities = new HashSet<>();
            private final Set<Activity> mCreatedActivities = new HashSet<>();

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mCreatedActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mStartedActivities.add(activity);
                // Size 1 right after adding means the set was empty. When switching from A to B, B
                // starts before A stops, so the size reaches 2 and foreground does not fire.
                if (mStartedActivities.size() == 1) {
                    for (ActivityStatusChangedInterface target : targets) {
                        target.foreground();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedActivities.remove(activity);
                // Fires on every stop that leaves the set empty, including the stop of an activity
                // that was never added.
                if (mStartedActivities.isEmpty()) {
                    for (ActivityStatusChangedInterface target : targets) {
                        target.backgroud();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Fires each time the created set empties; the listeners stay registered, so a
                // later activity can lead to another onDestroy.
                mCreatedActivities.remove(activity);
                if (mCreatedActivities.isEmpty()) {
                    for (ActivityStatusChangedInterface target : targets) {
                        target.onDestroy();
                    }
                }
            }
        });
    }
}
