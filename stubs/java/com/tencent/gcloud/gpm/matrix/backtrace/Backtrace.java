package com.tencent.gcloud.gpm.matrix.backtrace;

import android.content.Context;

/**
 * Stand-in for the SDK's bundled native thread-backtrace component (libApmBacktrace), which is
 * absent: configuring it does nothing.
 */
public class Backtrace {
    private static final Backtrace INSTANCE = new Backtrace();

    public static Backtrace instance() {
        return INSTANCE;
    }

    public Configuration configure(Context context) {
        return new Configuration();
    }

    public static class Configuration {
        public void commit() {
        }
    }
}
