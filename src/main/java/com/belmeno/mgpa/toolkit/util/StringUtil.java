/*
 * Null-safe emptiness checks, and a test of whether text parses as JSON.
 */
package com.belmeno.mgpa.toolkit.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Empty, or nothing but white space.
     */
    public static boolean isEmptyChar(String s) {
        // Example: "  \t" trims to "" and counts as empty, and null counts as empty too.
        return s == null || s.trim().length() == 0;
    }

    /**
     * Whether the text is one JSON object or array.
     */
    public static boolean isJSONValid(String s) {
        if (isEmptyChar(s)) {
            return false;
        }
        // Tries an object first, then an array. "[1,2]" fails as an object and passes as an array,
        // while "42" fails both and gives false.
        try {
            new JSONObject(s);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(s);
                return true;
            } catch (JSONException e2) {
                return false;
            }
        }
    }
}
