/*
 * Static helpers used across the SDK. The JSON getters parse the text again on every call and fall
 * back to the caller's default when the text is empty or malformed. queryBitmap decodes an image
 * off the calling thread and reports through either onResult or onNotify.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Small helpers of the MSDK: emptiness checks, tolerant JSON reads, config, result messages and
 * bitmap loading.
 */
public class IT {

    /**
     * Result codes for callers; getRetMsg maps them to text.
     */
    public static final int RET_SUCCESS = 0;
    public static final int RET_SYSTEM_ERROR = 3;
    public static final int RET_NEED_PLUGIN = 9;

    public static boolean isEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static boolean isEmpty(Map<?, ?> map) {
        // A null map counts as empty.
        return map == null || map.isEmpty();
    }

    public static boolean isNonEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

    /**
     * Null or empty input returns null without logging; only malformed text is logged.
     */
    private static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            MSDKLog.e("", "bad json: " + json);
            return null;
        }
    }

    public static String getJsonString(String json, String key, String def) {
        JSONObject obj = parse(json);
        return obj == null || !obj.has(key) ? def : obj.optString(key, def);
    }

    public static int getJsonInt(String json, String key, int def) {
        JSONObject obj = parse(json);
        // Example: on "{\"a\":5}", asking for key "b" with def -1 gives -1. Malformed text such as
        // "{" is logged and also gives -1.
        return obj == null ? def : obj.optInt(key, def);
    }

    public static boolean getJsonBoolean(String json, String key, boolean def) {
        JSONObject obj = parse(json);
        return obj == null ? def : obj.optBoolean(key, def);
    }

    /** A value of the MSDK configuration (the native core reads it from MSDKConfig.ini). */
    public static String getConfig(String key, String def) {
        String value = MSDKTools.getConfig(key, def);
        // A null from the tools layer is replaced by def, so callers never get null.
        return value == null ? def : value;
    }

    public static String getRetMsg(int code) {
        switch (code) {
            case RET_SUCCESS:
                return "success";
            case RET_SYSTEM_ERROR:
                return "system error";
            case RET_NEED_PLUGIN:
                return "need plugin";
            default:
                // Codes without text keep their number: 5 gives "error 5".
                return "error " + code;
        }
    }

    /**
     * Decodes the image file at path on a worker thread; the callback gets {path: bitmap}, or an
     * MSDKRet with the error when the file can't be decoded.
     */
    public static void queryBitmap(final MSDKInnerCallback<HashMap<String, Bitmap>> callback, final String path) {
        // Each call starts its own thread, and the callback runs on that worker thread, not the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty path skips decoding and is reported as a failure.
                Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    // Failure goes to onResult with RET_SYSTEM_ERROR. Success goes to onNotify
                    // instead, keyed by the same path.
                    callback.onResult(new MSDKRet(RET_SYSTEM_ERROR));
                    return;
                }
                HashMap<String, Bitmap> result = new HashMap<>();
                result.put(path, bitmap);
                callback.onNotify(result);
            }
        }).start();
    }
}
