/*
 * Persists cloud-control values between starts in a private SharedPreferences file.
 * storeStandaloneCC parses the server's networking answer as UTF-8 JSON. It keeps only the
 * strategyMap keys that RequestImp.IsCloudControlFiled accepts and replaces the whole file with
 * them. loadStandaloneCC reads every stored pair back as strings, and a null context gives an
 * empty map.
 */
package com.tencent.gcloud.gpm.standalonecc;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.reporter.RequestImp;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the cloud-control values of the report server's networking answer (its "strategyMap",
 * less the upload and trace-route entries) for the next start.
 */
public final class CCFetcher {
    private static final String PREFS = "apm_standalone_cc";

    private CCFetcher() {
    }

    public static void storeStandaloneCC(Context context, byte[] networkingResponse) {
        try {
            JSONObject strategy = new JSONObject(new String(networkingResponse, "UTF-8"))
                    .optJSONObject("strategyMap");
            // An answer without strategyMap returns before anything is cleared, so the values
            // stored earlier stay.
            if (strategy == null) {
                return;
            }
            // clear() on the editor drops all old keys when committed, so a key the server no
            // longer sends is not carried forward.
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear();
            Iterator<String> keys = strategy.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (RequestImp.IsCloudControlFiled(key)) {
                    // optString gives numbers, booleans and nested objects in their string form.
                    editor.putString(key, strategy.optString(key));
                }
            }
            // commit writes synchronously. Any exception before it, such as bad JSON, skips the
            // commit and leaves the old file as it was.
            editor.commit();
        } catch (Exception e) {
            GPMLogger.w("storeStandaloneCC: " + e.getMessage());
        }
    }

    public static Map<String, String> loadStandaloneCC(Context context) {
        Map<String, String> values = new HashMap<>();
        if (context != null) {
            for (Map.Entry<String, ?> entry : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
                // String.valueOf keeps the result typed as strings even if the file holds values
                // of other types.
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return values;
    }
}
