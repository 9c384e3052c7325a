/*
 * Forwards Android activity lifecycle events from one Application-level callback to a list of
 * ActivityLifecycleCallbacksWrapper listeners. install obtains the Application from the given
 * Context and registers the callback. That callback logs each event and relays it, under
 * LIFE_CYCLE_LOCK, to every non-null wrapper in the current list. Listeners can only be added or
 * removed after install has found an Application; before that, register and unregister change
 * nothing and return false. Every change replaces the list with a fresh copy instead of editing
 * it, so a relay loop already running keeps walking the list it started with.
 */
package com.tencent.gcloud.gpm.gem.base.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.tencent.gcloud.gpm.utils.ApplicationProvider;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ActivityLifecycleDetector {
    /**
     * Guards both the listener list and sDetected. It is held for the whole relay of each event,
     * so a register or unregister call from another thread waits until the wrappers for the
     * current event have returned.
     */
    private static final Object LIFE_CYCLE_LOCK = new Object();

    /**
     * Starts as the shared immutable empty list, which cannot be added to; registration always
     * swaps in a new ArrayList instead of mutating this one.
     */
    static private List<ActivityLifecycleCallbacksWrapper> sActivityLifecycleCallbacks= Collections.emptyList();
    /**
     * Set only when an Application was found; it decides whether register and unregister act, and
     * it is their return value.
     */
    static private boolean sDetected = false;

    @TargetApi(14)
    private static void detectActivityLifecycleV14(Context context) {
        // When no Application can be obtained, nothing is registered and sDetected stays false, so
        // later registrations are refused.
        Application app = ApplicationProvider.get(context);
        if (app != null) {
            sDetected = true;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    GPMLogger.d(activity + ".onCreate");
                    // The lock is reentrant, so a wrapper that registers or unregisters from
                    // inside this loop swaps in a new list, and the loop keeps iterating the
                    // old one.
                    synchronized (LIFE_CYCLE_LOCK) {
                        // Null entries can exist because registration accepts null; they are
                        // skipped here.
                        for (ActivityLifecycleCallbacksWrapper cb : sActivityLifecycleCallbacks) {
                            if (cb != null){
                                cb.onActivityCreated(activity,savedInstanceState);
                            }
                        }
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    GPMLogger.d(activity + ".onDestroy");
                    synchronized (LIFE_CYCLE_LOCK) {
                        for (ActivityLifecycleCallbacksWrapper cb : sActivityLifecycleCallbacks) {
                            if (cb != null){
                                cb.onActivityDestroyed(activity);
                            }
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    GPMLogger.d(activity + ".onPause");
                    synchronized (LIFE_CYCLE_LOCK) {
                        for (ActivityLifecycleCallbacksWrapper cb : sActivityLifecycleCallbacks) {
                            if (cb != null){
                                cb.onActivityPaused(activity);
                            }
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    GPMLogger.d(activity + ".onResume");
                    synchronized (LIFE_CYCLE_LOCK) {
                        for (ActivityLifecycleCallbacksWrapper cb : sActivityLifecycleCallbacks) {
                            if (cb != null){
                                cb.onActivityResumed(activity);
                            }
                        }
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    GPMLogger.d(activity + ".onSaveInstanceState");
                    synchronized (LIFE_CYCLE_LOCK) {
                        for (ActivityLifecycleCallbacksWrapper cb : sActivityLifecycleCallbacks) {
                            if (cb != null){
                                cb.onActivitySaveInstanceState(activity,outState);
                            }
                        }
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    GPMLogger.d(activity + ".onStart");
                    synchronized (LIFE_CYCLE_LOCK) {
                        for (ActivityLifecycleCallbacksWrapper cb : sActivityLifecycleCallbacks) {
                            if (cb != null){
                                cb.onActivityStarted(activity);
                            }
                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    GPMLogger.d(activity + ".onStop");
                    synchronized (LIFE_CYCLE_LOCK) {
                        for (ActivityLifecycleCallbacksWrapper cb : sActivityLifecycleCallbacks) {
                            if (cb != null){
                                cb.onActivityStopped(activity);
                            }
                        }
                    }
                }
            });
        }
    }

    public static void install(Context context){
        // Application.registerActivityLifecycleCallbacks exists from API 14, the level named by
        // @TargetApi on the helper; on older devices install does nothing and registration keeps
        // returning false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            synchronized (LIFE_CYCLE_LOCK) {
                detectActivityLifecycleV14(context);
            }
        }
    }


    public  static boolean registerActivityLifecycleCallbacks(ActivityLifecycleCallbacksWrapper callbacks){
        synchronized(LIFE_CYCLE_LOCK) {
            if (sDetected) {
                // The empty list may be the immutable one from the field initializer; the copy on
                // the next line produces a modifiable list either way.
                if (sActivityLifecycleCallbacks.isEmpty()) {
                    sActivityLifecycleCallbacks = new ArrayList<>();
                }
                sActivityLifecycleCallbacks = new ArrayList<>(sActivityLifecycleCallbacks);
                // There is no duplicate check: registering the same wrapper twice makes it receive
                // each event twice, and unregistering it once removes only the first occurrence.
                sActivityLifecycleCallbacks.add(callbacks);
            }
            return sDetected;
        }
    }

    public static boolean unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacksWrapper callbacks) {
        synchronized (LIFE_CYCLE_LOCK) {
            if (sDetected) {
                // Returns false when nothing is registered, even after install succeeded.
                if (sActivityLifecycleCallbacks.isEmpty()) {
                    return false;
                }
                sActivityLifecycleCallbacks = new ArrayList<>(sActivityLifecycleCallbacks);
                sActivityLifecycleCallbacks.remove(callbacks);
            }
            // True whenever install succeeded and the list was non-empty, whether or not the
            // wrapper was actually in the list.
            return sDetected;
        }
    }
}
