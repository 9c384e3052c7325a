/*
 * Callback that receives QQ SDK trace records, with the throwable already given as text.
 */
package com.syrotro.gcloud.msdk.pelronix.qq;

public interface MSDKQQSdkTracerListener {
    void doTrace(int level, Thread thread, long time, String className, String msg, String throwable);
}
