/*
 * Creates one shared main-looper Handler on first need and uses it to hand work to the main
 * thread.
 */
package com.syrotro.gcloud.msdk.tools;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread: at once when already there, else posted to the main looper.
 */
public class ThreadUtils {
    private static Handler mainHandler;

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously, before this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        // The lock only guards creating the Handler; posting needs none.
        synchronized (ThreadUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }
}
