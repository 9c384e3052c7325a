// Stand-in for the QQ Open SDK's log tracer (sign-in and share service, not rebuilt): the members the app uses.
package com.tencent.open.log;

/** A sink that the QQ SDK writes its log lines to. */
public abstract class Tracer {

    protected abstract void doTrace(int level, Thread thread, long time, String tag, String msg, Throwable throwable);
}
