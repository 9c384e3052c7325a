/*
 * Writes each notice to the Android log at info level, using the observer's name as the tag. The
 * enabled flag is fixed at construction, so a disabled observer drops every notice.
 */
package com.tencent.gcloud.gpm.messageobserver;

import android.util.Log;

/**
 * A named callback toward the engine ("GPMOnLog", "GPMOnFpsNotify", ...). Notices are handed on
 * only while the observer is enabled; the engine reads them from the log under the observer's name.
 */
public class GeneralObserver implements IMessageObserver {
    private final String mName;
    private final boolean mEnabled;

    public GeneralObserver(String name, boolean enabled) {
        mName = name;
        mEnabled = enabled;
    }

    public String getName() {
        return mName;
    }

    @Override
    public void onMessage(int code, String msg) {
        if (mEnabled) {
            // Code 59 with message "level1" becomes the log line "59 level1".
            Log.i(mName, code + " " + msg);
        }
    }
}
