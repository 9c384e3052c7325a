/*
 * Keeps the parameters of the latest occurrence of each lifecycle event and tells the JS side
 * which events happened. The dispatcher caches a parameter map per LifeCycleMethod and calls
 * notifyLifeCycleEvent, which sends only the event id, and only once the native library is loaded.
 * Events cached before that are replayed by the static library-load listener, and JS can then pull
 * values through getParameterObject or getParameterLong. initialize must run before any event is
 * cached, because it creates the shared map; it also hooks lifecycle events through Application
 * callbacks or by swapping Instrumentation via reflection.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Caches lifecycle events with their parameters and notifies the JS side about them
 */
public class MSDKPIXLifeCycleManager {

    private static final String LIFECYCLE_TAG = "LifeCycle";

    private static final String KEY_MESSAGE = "message";
    private static final String KEY_METHODID = "methodID";

    /**
     * Keyed by event and kept in insertion order. Re-putting an existing event replaces its params
     * without moving it, so replay order follows each event's first occurrence. The map stays null
     * until initialize runs.
     */
    private static LinkedHashMap<JSMessageDefine.LifeCycleMethod, HashMap> mCachingMethods;
    private static ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();
    private static Lock mReadLock = mLock.readLock();
    private static Lock mWriteLock = mLock.writeLock();

    private ILifeCycle iLifeCycle;

    public MSDKPIXLifeCycleManager() {
        // Each construction registers another LifeCycleNative listener with the dispatcher
        // singleton.
        iLifeCycle = new LifeCycleNative();
        // register subscribed event
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(iLifeCycle);
    }

    public static void cacheMethod(JSMessageDefine.LifeCycleMethod methodId, HashMap params) {
        mWriteLock.lock();
        // Overwrites any earlier params for the same event and relies on initialize having created
        // the map.
        mCachingMethods.put(methodId, params);
        mWriteLock.unlock();
    }

    private void didReceiveIntent(Intent intent) {
        MSDKPIXLifeCycleDispatcher.getInstance().onReceiveIntent(intent);
    }

    /**
     * find the declared mInstrumentation field in the class hierarchy
     */
    private Field getDeclaredField(Object object) {
        // Starts at the runtime class and walks up the superclasses until Object, returning the
        // first mInstrumentation field declared along the way, or null if none declares it.
        Class<?> clazz = object.getClass();

        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField("mInstrumentation");
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }
        return null;
    }

    public static long getParameterLong(String key, long methodId) {
        // The cached value is unboxed as an Integer and widened, matching the int requestCode and
        // resultCode values the dispatcher caches.
        return (Integer) getParameterObject(key, methodId);
    }

    public static Object getParameterObject(String key, long methodId) {
        mReadLock.lock();
        // Linear scan comparing numeric ids, because callers pass the id value rather than the
        // enum; the map holds at most one entry per event, so the first match decides. A missing
        // key or a null value yields null.
        for (JSMessageDefine.LifeCycleMethod methodId_i : mCachingMethods.keySet()) {
            if (methodId_i.getValue() == methodId) {
                HashMap params = mCachingMethods.get(methodId_i);
                if (params.get(key) != null) {
                    Object value = params.get(key);
                    // The read lock is released on this early-return path as well as after the
                    // loop.
                    mReadLock.unlock();
                    return value;
                }
            }
        }
        mReadLock.unlock();
        return null;
    }

    public static void notifyLifeCycleEvent(final JSMessageDefine.LifeCycleMethod methodId) {
        // Before the library is loaded nothing is sent; the event stays cached and the load
        // listener below replays it.
        if (MSDKPIXInit.isLoadLibDone()) {
            HashMap<String, String> msg = new HashMap<String, String>();
            msg.put(KEY_METHODID, String.valueOf(methodId.getValue()));
            msg.put(KEY_MESSAGE, "java lifecycle notification");

            MSDKPIXMessageUtils.sendMsgToJs("", "android-lifecycle", msg);
        }
    }

    public static void removeParams(long methodId) {
        mWriteLock.lock();
        // An explicit iterator lets matching entries be removed during iteration without
        // ConcurrentModificationException.
        for (Iterator<Map.Entry<JSMessageDefine.LifeCycleMethod, HashMap>> it = mCachingMethods.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<JSMessageDefine.LifeCycleMethod, HashMap> entry = it.next();
            if (entry.getKey().getValue() == methodId) {
                it.remove();
            }
        }
        mWriteLock.unlock();
    }

    private void replaceInstrumentation(Activity activity) {
        MSDKInstrumentation msdkInstrumentation = new MSDKInstrumentation(activity);
        // Replaces the activity's own Instrumentation first, then the process-wide one held by
        // ActivityThread; reflection failures in either step are only logged.
        setFieldValue(activity, msdkInstrumentation);

        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Method currentActivityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread");
            Object currentActivityThread = currentActivityThreadMethod.invoke(null);
            Field mInstrumentationField = activityThreadClass.getDeclaredField("mInstrumentation");
            mInstrumentationField.setAccessible(true);
            mInstrumentationField.set(currentActivityThread, msdkInstrumentation);
        } catch (Exception e) {
            Log.e(LIFECYCLE_TAG, "Lifecycle replaceInstrumentation" + e.getMessage());
        }
    }

    private void setFieldValue(Object object, Object value) {
        try {
            Field declaredField = getDeclaredField(object);
            if (declaredField != null) {
                declaredField.setAccessible(true);
                declaredField.set(object, value);
            } else {
                Log.e(LIFECYCLE_TAG, "unknown error occur while getDeclaredField");
            }
        } catch (Exception e) {
            Log.e(LIFECYCLE_TAG, e.getMessage());
        }
    }

    public void execOnActivityResult(int requestCode, int resultCode, Intent data) {
        MSDKPIXLifeCycleDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void execOnCreate(Intent intent) {
        MSDKPIXLifeCycleDispatcher.getInstance().onCreate(intent);
        didReceiveIntent(intent);
    }

    public void execOnNewIntent(Intent intent) {
        MSDKPIXLifeCycleDispatcher.getInstance().onNewIntent(intent);
        didReceiveIntent(intent);
    }

    public void execOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKPIXLifeCycleDispatcher.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void initialize(final Activity activity) {
        // API level 14 introduced Application.registerActivityLifecycleCallbacks; older levels
        // fall back to replacing Instrumentation.
        if (Build.VERSION.SDK_INT >= 14) {
            // The static field keeps the callback registered only once per process, even if
            // initialize runs again.
            if (mMSDKPIXActivityLifeCycleCallback == null) {
                mMSDKPIXActivityLifeCycleCallback = new MSDKPIXActivityLifeCycleCallback();
                Application application = activity.getApplication();
                application.registerActivityLifecycleCallbacks(mMSDKPIXActivityLifeCycleCallback);
            }

        } else {
            replaceInstrumentation(activity);
        }
        mWriteLock.lock();
        // The map is created lazily under the write lock and kept on later calls, so cached events
        // survive re-initialisation.
        if(mCachingMethods == null){
            mCachingMethods = new LinkedHashMap<>();
        }
        mWriteLock.unlock();
    }

    public static MSDKPIXActivityLifeCycleCallback mMSDKPIXActivityLifeCycleCallback;

    static {
        MSDKPIXInit.registerLibLoadListener(new MSDKPIXInit.LibLoadListener() {
            @Override
            public void onLibLoaded() {
                // Ids are snapshotted under the read lock and sent after it is released, so
                // sending never holds the lock. Only ids go out, and their params stay cached for
                // later lookup.
                ArrayList<HashMap<String, String>> caching = new ArrayList<>();
                mReadLock.lock();
                for (JSMessageDefine.LifeCycleMethod methodId : mCachingMethods.keySet()) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put(KEY_METHODID, String.valueOf(methodId.getValue()));
                    params.put(KEY_MESSAGE, "java lifecycle notification");
                    caching.add(params);
                }
                mReadLock.unlock();
                for (HashMap<String, String> p : caching) {
                    MSDKPIXMessageUtils.sendMsgToJs("", "android-lifecycle", p);
                }
            }
        });

    }
}
