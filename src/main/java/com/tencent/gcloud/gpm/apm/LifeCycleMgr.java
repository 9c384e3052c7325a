package com.tencent.gcloud.gpm.apm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.tencent.gcloud.gpm.utils.ApplicationProvider;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities: the last one stopped sends the app to the background, the first
 * one started brings it back, the last one destroyed ends it. Registered once the app is running,
 * so counts start at the first event seen.
 */
public final class LifeCycleMgr {
    private LifeCycleMgr() {
    }

    public static void registerLifeCycle(Context context, List<ActivityStatusChangedInterface> listeners) {
        Application app = ApplicationProvider.get(context);
        if (app == null) {
            GPMLogger.e("registerLifeCycle: no application");
            return;
        }
        final List<ActivityStatusChangedInterface> targets = new ArrayList<>(listeners);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            private int mStarted = 0;
            private int mCreated = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mCreated++;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (mStarted++ == 0) {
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
                mStarted = Math.max(0, mStarted - 1);
                if (mStarted == 0) {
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
                mCreated = Math.max(0, mCreated - 1);
                if (mCreated == 0) {
                    for (ActivityStatusChangedInterface target : targets) {
                        target.onDestroy();
                    }
                }
            }
        });
    }
}
