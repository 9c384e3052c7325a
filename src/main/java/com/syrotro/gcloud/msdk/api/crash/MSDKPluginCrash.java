/*
 * Forwards crash-reporting calls to a crash plugin chosen by name. The first call for a name loads
 * the plugin class by reflection and caches it in a static map, shared by every method. Each
 * public method then hands the plugin call to ThreadUtils.runOnMainThread as a Runnable. Class
 * loading and lookup happen on the calling thread, so reflection or cast failures reach the caller
 * as exceptions, while errors inside the plugin arise in the Runnable.
 */
package com.syrotro.gcloud.msdk.api.crash;

import com.syrotro.gcloud.msdk.core.crash.CrashInterface;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.util.HashMap;

public class MSDKPluginCrash {
    /**
     * Keyed by plugin name; an entry exists only after a successful load, so a failed load is
     * tried again on the next call.
     */
    private static HashMap<String, CrashInterface> crashPlugins = new HashMap<String, CrashInterface>();

    private static Object getCrashInstance(String pluginName) throws Exception {
        CrashInterface instance = crashPlugins.get(pluginName);
        if (instance == null) {
            // For example, "Foo" loads com.syrotro.gcloud.msdk.pelronix.crash.FooCrash, which needs a
            // public no-argument constructor.
            String className = String.format("com.syrotro.gcloud.msdk.pelronix.crash.%sCrash", pluginName);
            // The cast throws ClassCastException if the loaded class does not implement
            // CrashInterface; it runs before put, so nothing is cached in that case.
            instance = (CrashInterface) newInstance(className);
            crashPlugins.put(pluginName, instance);
        }

        return instance;
    }

    private static Object newInstance(String className) throws Exception {
        Class<?> clazz = Class.forName(className);
        return clazz.getConstructor().newInstance();
    }

    public static void init(String pluginName) throws Exception {
        // instance is captured by the anonymous Runnable, so it must stay effectively final.
        CrashInterface instance = (CrashInterface) getCrashInstance(pluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                instance.init();
            }
        });
    }

    public static void setUserId(String pluginName, String openID) throws Exception {
        CrashInterface instance = (CrashInterface) getCrashInstance(pluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                instance.setUserId(openID);
            }
        });
    }

    public static void setUserValue(String pluginName, String key, String value) throws Exception {
        CrashInterface instance = (CrashInterface) getCrashInstance(pluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                instance.setUserValue(key, value);
            }
        });
    }

    public static void logInfo(String pluginName, int priority, String TAG, String info) throws Exception {
        CrashInterface instance = (CrashInterface) getCrashInstance(pluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                instance.logInfo(priority, TAG, info);
            }
        });
    }

    /**
     * extraInfo is handed to the Runnable by reference; this method does not copy it.
     */
    public static void reportException(String pluginName, int crashType, String crashName, String crashContent, String strStacks,
            HashMap<String, String> extraInfo) throws Exception {
        CrashInterface instance = (CrashInterface) getCrashInstance(pluginName);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                instance.reportException(crashType, crashName, crashContent, strStacks, extraInfo);
            }
        });
    }
}
