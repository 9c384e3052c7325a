/*
 * Reads the WebView's display and share options from one extra JSON string through static getters,
 * each parsing the string again on every call, so nothing is shared between them and they may be
 * called in any order.
 */
package com.syrotro.gcloud.msdk.pelronix.view;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the embedded WebView's settings from the request's extra JSON. Keys: "isToolBarEnable",
 * "shareChannels" (array of channel names), "isX5UploadEnable", "isPortraitBarEnable",
 * "isLandscapeBarEnable", "canBackPressed", "isFullScreen".
 */
public class ToolBarWebViewSetting {

    /**
     * Collects the shareChannels strings in array order. A missing key or a non-array value gives
     * an empty list, and an exception partway through keeps the channels already added, because
     * the list is created before the try and returned after it.
     */
    public static ArrayList<String> getShareChannels(String extraJson) {
        ArrayList<String> channels = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(extraJson).optJSONArray("shareChannels");
            for (int i = 0; array != null && i < array.length(); i++) {
                channels.add(array.getString(i));
            }
        } catch (Exception e) {
            // no or bad extra JSON: no share channels
        }
        return channels;
    }

    /**
     * Each getter passes the whole extra JSON, its key and a boolean to IT.getJsonBoolean; X5
     * upload and full screen pass false, while the toolbar, both bars and back press pass true.
     */
    public static boolean isX5UploadEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, "isX5UploadEnable", false);
    }

    public static boolean isPortraitBarEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, "isPortraitBarEnable", true);
    }

    public static boolean isLandscapeBarEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, "isLandscapeBarEnable", true);
    }

    public static boolean isToolBarEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, "isToolBarEnable", true);
    }

    public static boolean isBackpressEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, "canBackPressed", true);
    }

    public static boolean isFullscreenEnable(String extraJson) {
        return IT.getJsonBoolean(extraJson, "isFullScreen", false);
    }
}
