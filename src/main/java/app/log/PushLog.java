/*
 * Static logging facade that forwards each call's arguments unchanged to an overload on the object
 * returned by g.c(), so callers never hold that object.
 */
package app.log;

import android.content.Context;

import com.meizu.cloud.pushsdk.d.g;

public class PushLog {

    public static void init(Context appContext) {
        g.c().a(appContext);
    }

    public static void info(String tag, String message) {
        g.c().c(tag, message);
    }

    public static void debug(String tag, String message) {
        g.c().b(tag, message);
    }

    public static void warn(String tag, String message) {
        g.c().a(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        g.c().a(tag, message, throwable);
    }

    /**
     * Passes false to the one-argument b, unlike debug, which calls the two-argument b.
     */
    public static void disableLog() {
        g.c().b(false);
    }

}
