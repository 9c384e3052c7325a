/*
 * Collects callbacks to run once native libraries have loaded, in two tiers. A listener registered
 * after jsDidLoadExtJavaLib has set the flag runs at once on the registering thread instead of
 * being stored. Stored listeners run only when executeCallbacks is called, high-priority ones
 * first.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import java.util.ArrayList;

public class MSDKPIXInit {
    private static ArrayList<LibLoadListener> listeners = new ArrayList<>();
    private static ArrayList<LibLoadListener> highPriorityListeners = new ArrayList<>();

    private static volatile boolean loadLibDone = false;

    private static Object lock = new Object();

    /**
     * so加载完成之后的回调接口
     */
    public interface LibLoadListener {
        void onLibLoaded();
    }

    /**
     * 注册优先级高的so加载完成之后的回调接口
     *
     * @return void 无返回值
     */
    public static void registerHighPriorityLibLoadListener(LibLoadListener listener) {
        if (listener == null) {
            return;
        }

        if (loadLibDone) {
            listener.onLibLoaded();
            return;
        }

        synchronized (lock) {
            highPriorityListeners.add(listener);
        }
    }

    /**
     * 注册so加载完成之后的回调接口
     *
     * @return void 无返回值
     */
    public static void registerLibLoadListener(LibLoadListener listener) {
        if (listener == null) {
            return;
        }

        if (loadLibDone) {
            listener.onLibLoaded();
            return;
        }

        synchronized (lock) {
            listeners.add(listener);
        }
    }

    /**
     * JS完成扩展java库加载的回调
     *
     * @return void 无返回值
     */
    public static void jsDidLoadExtJavaLib() {
        // Only sets the flag; running the stored listeners takes a separate executeCallbacks call.
        loadLibDone = true;
    }

    public static boolean isLoadLibDone() {
        return loadLibDone;
    }

    public static void executeCallbacks() {
        // The lists are not cleared, so each call runs every stored listener again, and the
        // callbacks run while the lock is held.
        synchronized (lock) {
            //执行高优先级的回调
            for (LibLoadListener runnable : highPriorityListeners) {
                if (runnable == null) {
                    continue;
                }
                runnable.onLibLoaded();
            }

            //执行普通优先级的回调
            for (LibLoadListener runnable : listeners) {
                if (runnable == null) {
                    continue;
                }
                runnable.onLibLoaded();
            }
        }
    }
}
