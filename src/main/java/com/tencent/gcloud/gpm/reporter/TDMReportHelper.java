/*
 * Wraps one native report event: the constructor creates it from the event name, the add methods
 * attach int- or string-keyed values, report sends it and destory releases it, each through
 * GPMNativeHelper with the stored handle.
 */
package com.tencent.gcloud.gpm.reporter;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

public class TDMReportHelper {

    private long mEventPtr = 0;

    public TDMReportHelper(String eventName) {
        mEventPtr = GPMNativeHelper.createReportEvent(eventName);
    }

    public void addIL(int key, long value) {
        GPMNativeHelper.addIL(mEventPtr, key, value);
    }

    public void addIS(int key, String value) {
        GPMNativeHelper.addIS(mEventPtr, key, value);
    }

    public void addSS(String key, String value) {
        GPMNativeHelper.addSS(mEventPtr, key, value);
    }

    public void report() {
        GPMNativeHelper.report(mEventPtr);
    }

    public void destory() {
        GPMNativeHelper.destroyReportEvent(mEventPtr);
    }
}
