/*
 * Fetches a scene's config over HTTP GET and parses the JSON reply into a ScenesConfig, rethrowing
 * any failure after printing it.
 */
package com.tencent.vasd.utils;

import com.google.gson.Gson;

import com.tencent.vasd.config.ScenesConfig;

public class ScenesUtils {
    public static ScenesConfig getScenesConfig(String url, String appInfo, ScenesConfigRequest params) throws Throwable {
        String paramsStr = "scene_id=" + params.scene;
        // The scene ID is always the first parameter, so appInfo is appended after it and gets a
        // leading "&" if it lacks one. For example, scene 5 with appInfo "a=1" gives
        // url?scene_id=5&a=1. Empty appInfo adds nothing, and null becomes "".
        if (appInfo != null && appInfo.length() > 0 && !appInfo.startsWith("&")) {
            appInfo = "&" + appInfo;
        } else if (appInfo == null) {
            appInfo = "";
        }
        paramsStr += appInfo;
        String requestUrl = url + "?" + paramsStr;
        // Stays an empty ScenesConfig if the GET returns null.
        ScenesConfig scenesConfig = new ScenesConfig();
        try {
            System.out.println("getScenesConfig :" + requestUrl);
            String resultStr = OkHttpUtils.getInstance().get(requestUrl);
            if (resultStr != null) {
                Gson gson = new Gson();
                scenesConfig = gson.fromJson(resultStr, ScenesConfig.class);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw e;
        }
        return scenesConfig;
    }

}
