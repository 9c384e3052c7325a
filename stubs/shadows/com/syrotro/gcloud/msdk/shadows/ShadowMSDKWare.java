// Stand-in for the MSDK native core's key/value store behind MSDKWare (the native library is absent).
package com.syrotro.gcloud.msdk.shadows;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKWare;

import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Keeps MSDKWare's values in a map for the life of the sandbox. */
@Implements(MSDKWare.class)
public class ShadowMSDKWare {
    private static final ConcurrentHashMap<String, String> STORE = new ConcurrentHashMap<>();

    @Implementation
    protected static boolean set(String key, String value) {
        if (key == null || value == null) {
            return false;
        }
        STORE.put(key, value);
        return true;
    }

    @Implementation
    protected static boolean contain(String key) {
        return key != null && STORE.containsKey(key);
    }

    @Implementation
    protected static boolean remove(String key) {
        return key != null && STORE.remove(key) != null;
    }

    @Implementation
    protected static String get(String key) {
        return key == null ? null : STORE.get(key);
    }

    @Resetter
    public static void reset() {
        STORE.clear();
    }
}
