/*
 * Forwards each trace record to an MSDKQQSdkTracerListener, turning the Throwable into its
 * toString text, or an empty string when it is null. Records are dropped when the listener is
 * null.
 */
package com.syrotro.gcloud.msdk.pelronix.qq;

import com.tencent.open.log.Tracer;

public class QQSdkTracer extends Tracer{
    private MSDKQQSdkTracerListener listener;
    public QQSdkTracer(MSDKQQSdkTracerListener listener) {
        this.listener = listener;
    }

    @Override
    protected void doTrace(int i, Thread thread, long l, String className, String msg, Throwable throwable) {
        if (listener != null) {
            this.listener.doTrace(i, thread, l, className, msg, throwable == null ? "" : throwable.toString());
        }
    }
}
