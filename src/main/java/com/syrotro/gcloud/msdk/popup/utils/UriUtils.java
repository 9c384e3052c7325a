/*
 * Merges a JSON object's top-level fields into a URI's query string, with JSON values replacing
 * existing parameters of the same name.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UriUtils {
    /**
     * 将 JSON 对象中的键值对合并到 uri 的查询参数中，同名参数会被覆盖
     */
    public static String appendParamsByJson(String uri, String paramsJson) {
        if (TextUtils.isEmpty(uri) || TextUtils.isEmpty(paramsJson)) {
            // Empty inputs, a JSON object with no fields, or unparsable JSON all return the URI
            // unchanged.
            return uri;
        }
        try {
            JSONObject json = new JSONObject(paramsJson);
            JSONArray nameArray = json.names();
            if (null == nameArray) {
                return uri;
            }
            int count = nameArray.length();
            Uri temp = Uri.parse(uri);
            Set<String> oldParamNames = temp.getQueryParameterNames();
            Map<String, String> paramMap = new HashMap<String, String>();
            for (String name : oldParamNames) {
                // Only the first value of a repeated parameter is kept.
                String value = temp.getQueryParameter(name);
                paramMap.put(name, value);
            }
            for (int i = 0; i < count; i++) {
                String name = nameArray.getString(i);
                String value = json.getString(name);
                paramMap.put(name, value);
            }
            // The query is rebuilt from a HashMap, so parameter order is not kept; e.g. a?x=1&y=2
            // with {"y":"3","z":"4"} yields x=1, y=3 and z=4 in hash order.
            Uri.Builder builder = temp.buildUpon().clearQuery();
            for (Map.Entry<String, String> e : paramMap.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue());
            }
            return builder.build().toString();
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }
        return uri;
    }

}
