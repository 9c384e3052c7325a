/*
 * Two string helpers: one turns a Java string into a quoted, escaped JSON string literal with
 * Gson, the other extracts the host from an http or https URL.
 */
package com.tencent.vasd.utils;

import com.google.gson.Gson;

public class StringUtils {
    public static final String EmptyJSONString = "{}";
    /*
     *尝试自动转换参数String为JSON string
     */
    public static String convertStringToJsonString(final String params) {
        try {
            String jsonString = new Gson().toJson(params);
            return jsonString;
        } catch (Exception e) {
            e.printStackTrace();
            return EmptyJSONString;
        }
    }

    /*
     *获取url中的host部分
     */
    public static String getUrlHost(final String url) {
        String ret = "";
        try {
            if (url == null || url.length() <= 0 || (!url.startsWith("http://") && !url.startsWith("https://"))) {
                return ret;
            }
            int pos = url.indexOf("www.");
            int len = 4;
            if (pos < 0) {
                pos = url.indexOf(":");
                len = 3;
            }
            // the host ends at the first '/' after it, or with the url
            int pos2 = url.indexOf("/", pos + len);
            if (pos + len <= url.length() - 1) {
                ret = url.substring(pos + len, pos2 < 0 ? url.length() : pos2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
