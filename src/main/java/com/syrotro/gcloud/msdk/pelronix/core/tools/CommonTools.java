/*
 * Converts an Android Bundle to JSON text. The work happens in a recursive walk that maps each
 * value to a JSON-compatible type.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Collection;

/**
 * Shared helpers of the MSDK Java side.
 */
public class CommonTools {

    /** The bundle as a JSON object text; nested bundles, arrays and lists included. */
    public static String bundleToJson(Bundle bundle) throws JSONException {
        return toJsonObject(bundle).toString();
    }

    /**
     * A null bundle gives an empty object, so bundleToJson(null) returns "{}".
     */
    private static JSONObject toJsonObject(Bundle bundle) throws JSONException {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            json.put(key, toJsonValue(bundle.get(key)));
        }
        return json;
    }

    /**
     * Checks run in order: null, Bundle, array, Collection, then JSON scalars. Anything else
     * becomes its String.valueOf text.
     */
    private static Object toJsonValue(Object value) throws JSONException {
        if (value == null) {
            return JSONObject.NULL;
        } else if (value instanceof Bundle) {
            return toJsonObject((Bundle) value);
        } else if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(value); i++) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        } else if (value instanceof Number || value instanceof Boolean || value instanceof String) {
            return value;
        }
        return String.valueOf(value);
    }
}
