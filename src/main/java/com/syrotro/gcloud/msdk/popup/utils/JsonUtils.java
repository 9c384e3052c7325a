/*
 * Null-tolerant wrappers over JSONObject's opt getters: a null object yields the caller's default,
 * otherwise optInt, optLong or optString return the value, or the default when the key is missing
 * or not convertible.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import org.json.JSONObject;

public class JsonUtils {
    public static int getInt(JSONObject json, String key, int defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        return json.optInt(key, defaultValue);
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        return json.optLong(key, defaultValue);
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        if (json == null) {
            return defaultValue;
        }
        return json.optString(key, defaultValue);
    }
}
