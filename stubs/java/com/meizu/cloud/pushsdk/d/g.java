// Stand-in for the push SDK's internal logger (an obfuscated class of a vendor push SDK that no
// registry here serves): writes each line to the platform log while logging is switched on.
package com.meizu.cloud.pushsdk.d;

import android.content.Context;
import android.util.Log;

public class g {

    private static final g INSTANCE = new g();
    private volatile boolean enabled = true;
    private Context context;

    public static g c() {
        return INSTANCE;
    }

    /** Init with the app's context. */
    public void a(Context appContext) {
        context = appContext;
    }

    /** Info. */
    public void c(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    /** Debug. */
    public void b(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    /** Warning. */
    public void a(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    /** Error. */
    public void a(String tag, String msg, Throwable t) {
        if (enabled) {
            Log.e(tag, msg, t);
        }
    }

    /** Switches logging on or off. */
    public void b(boolean on) {
        enabled = on;
    }
}
