/*
 * Fans Android activity lifecycle events out to registered ILifeCycle listeners and then forwards
 * each event to MSDKPIXLifeCycleManager. Except for onReceiveIntent, each event method first calls
 * the matching listener method on every non-null registered listener while holding the shared read
 * lock. It then builds a parameter map, caches it under the event's LifeCycleMethod id and asks
 * the manager to notify the JS side. Registration takes the write lock, so adding a listener waits
 * for any dispatch in progress. A single instance is created lazily through getInstance.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MSDKPIXLifeCycleDispatcher{

    private static final String TAG = "LifeCycleDispatcher";

    /**
     * Registered listeners in registration order; duplicates and null entries are kept, and null
     * entries are skipped at dispatch time.
     */
    private ArrayList<ILifeCycle> lifeCycles = new ArrayList<>();

    /**
     * Static lock guarding lifeCycles: dispatch loops hold the read lock so several events can
     * iterate at once, while the write lock in registerLifeCycle keeps the list from changing
     * mid-iteration.
     */
    private static ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private static Lock mReadLock = mLock.readLock();
    private static Lock mWriteLock = mLock.writeLock();

    /**
     * volatile so the double-checked lazy initialisation in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile MSDKPIXLifeCycleDispatcher instance;

    private MSDKPIXLifeCycleDispatcher() {
    }

    public static MSDKPIXLifeCycleDispatcher getInstance() {
        if (instance == null) {
            synchronized (MSDKPIXLifeCycleDispatcher.class) {
                // The second null check inside the class lock stops two threads that both saw null
                // outside it from creating two instances.
                if (instance == null) {
                    instance = new MSDKPIXLifeCycleDispatcher();
                }
            }
        }
        return instance;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Merges the launching Intent's extras into the bundle that listeners see: with
                // savedInstanceState {a:1} and extras {a:2,b:3}, putAll overwrites equal keys and
                // yields {a:2,b:3}; with no saved state, the extras bundle itself is used.
                if (savedInstanceState != null) {
                    savedInstanceState.putAll(extras);
                } else {
                    savedInstanceState = extras;
                }
            }
        }

        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onCreate(savedInstanceState);
            }
        }
        mReadLock.unlock();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("activity", activity);
        // The merged bundle is cached, so the JS side reads the same data that the listeners
        // received.
        params.put("bundle", savedInstanceState);
        // Caching comes before notification because the notification carries only the event id, so
        // the parameters must already be stored for lookup through getParameterObject; caching
        // replaces any earlier params for the same event.
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityCreated, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityCreated);
    }

    public void onActivityDestroyed(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onDestroy();
            }
        }
        mReadLock.unlock();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("activity", activity);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityDestroyed, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityDestroyed);
    }

    public void onActivityPaused(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onPause();
            }
        }
        mReadLock.unlock();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("activity", activity);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityPaused, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityPaused);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onActivityResult(requestCode, resultCode, data);
            }
        }
        mReadLock.unlock();

        HashMap<String, Object> params = new HashMap<String, Object>();
        // requestCode and resultCode are autoboxed to Integer here, which is the type
        // getParameterLong unboxes.
        params.put("requestCode", requestCode);
        params.put("resultCode", resultCode);
        params.put("intent", data);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityResult, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityResult);
    }

    public void onActivityResumed(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onResume();
            }
        }
        mReadLock.unlock();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("activity", activity);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityResumed, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityResumed);
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle savedInstanceState) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onSaveInstanceState(savedInstanceState);
            }
        }
        mReadLock.unlock();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("activity", activity);
        params.put("bundle", savedInstanceState);
        // The same Bundle object that listeners may have written into during onSaveInstanceState
        // is cached, so the cached entry reflects their additions.
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivitySaveInstanceState, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivitySaveInstanceState);
    }

    public void onActivityStarted(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onStart();
            }
        }
        mReadLock.unlock();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("activity", activity);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityStarted, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityStarted);
    }

    public void onActivityStopped(Activity activity) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onStop();
            }
        }
        mReadLock.unlock();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("activity", activity);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onActivityStopped, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onActivityStopped);
    }

    public void onCreate(Intent intent) {
        // Entry point for a host onCreate that has only an Intent: its extras serve as the bundle.
        // With a null Intent, the event is logged, listeners receive null, and a null intent value
        // is still cached.
        Bundle savedInstanceState = null;
        if (intent != null) {
            savedInstanceState = intent.getExtras();
        } else {
            Log.e(TAG, "exec on create Intent is null");
        }

        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onCreate(savedInstanceState);
            }
        }
        mReadLock.unlock();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("intent", intent);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onCreate, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onCreate);
    }

    public void onNewIntent(Intent intent) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onNewIntent(intent);
            }
        }
        mReadLock.unlock();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("intent", intent);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onNewIntent, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onNewIntent);
    }

    public void onReceiveIntent(Intent intent) {
        // No listener callback here; this only caches the intent and notifies the JS side, and the
        // manager calls it after onCreate and onNewIntent.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("intent", intent);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onReceiveIntent, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onReceiveIntent);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mReadLock.lock();
        for (ILifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
        mReadLock.unlock();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("requestCode", requestCode);
        // The arrays are copied into lists before caching: permissions [p] and grantResults [0]
        // become permissions=[p] and grantResults=[0]. Both arrays must be non-null, because
        // Arrays.asList and the length read dereference them.
        List<String> permissionList = new ArrayList<>(Arrays.asList(permissions));
        List<Integer> grantResultList = new ArrayList<>(grantResults.length);
        for (int grantResult:grantResults){
            grantResultList.add(grantResult);
        }
        params.put("permissions", permissionList);
        params.put("grantResults", grantResultList);
        MSDKPIXLifeCycleManager.cacheMethod(JSMessageDefine.LifeCycleMethod.onRequestPermissionsResult, params);
        MSDKPIXLifeCycleManager.notifyLifeCycleEvent(JSMessageDefine.LifeCycleMethod.onRequestPermissionsResult);
    }

    /**
     * add instance
     **/
    public void registerLifeCycle(ILifeCycle ILifeCycle) {
        // The write lock makes the add wait for dispatch loops holding the read lock. There is no
        // duplicate check, so registering the same listener twice delivers each event to it twice.
        mWriteLock.lock();
        lifeCycles.add(ILifeCycle);
        mWriteLock.unlock();
    }

}
