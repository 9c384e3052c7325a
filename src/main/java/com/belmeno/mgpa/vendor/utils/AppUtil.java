/*
 * Holds one process-wide Context, set either through init or lazily by asking ActivityThread for
 * the current Application through reflection. getGamePackageName reads the package name from that
 * Context and returns an empty string when none can be found.
 */
package com.belmeno.mgpa.vendor.utils;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;

public class AppUtil {

    private static Context sApplicationContext;

    public static Context getAppContext() {
        if (sApplicationContext == null) {
            try {
                // currentApplication is a static method, so invoke gets a null receiver; any
                // reflective failure is only printed and leaves the field null.
                sApplicationContext = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        if (sApplicationContext == null) {
            LogUtil.error("context is null, please check!");
        }
        return sApplicationContext;
    }

    public static String getGamePackageName() {
        return getAppContext() == null ? "" : getAppContext().getPackageName();
    }

    public static void init(Context application) {
        if (application != null) {
            // Keeps the argument's getApplicationContext(); a null argument leaves any earlier
            // context in place.
            sApplicationContext = application.getApplicationContext();
        }
    }
}
