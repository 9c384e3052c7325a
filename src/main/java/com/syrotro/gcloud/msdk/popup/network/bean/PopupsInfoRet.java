/*
 * Holds the popup info reply: result code, message, server time and the popups list, kept as raw
 * JSON text. parse fills the fields from a reply body, using defaults for missing keys, and
 * stringify writes them back under the same keys.
 */
package com.syrotro.gcloud.msdk.popup.network.bean;

import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PopupsInfoRet implements IJsonHandler {

    public int code;
    public String message;
    public long serverTime;
    public String popupsStr;

    @Override
    public void parse(String content) {
        try {
            JSONObject json = new JSONObject(content);
            code = JsonUtils.getInt(json, Key.CODE, 0);
            message = JsonUtils.getString(json, Key.MESSAGE, "");
            // server_time is in seconds; 0 when absent, which makes getInfo skip the clock update.
            serverTime = JsonUtils.getLong(json, Key.SERVER_TIME, 0);
            // The list stays unparsed text; an absent key yields "[]".
            popupsStr = JsonUtils.getString(json, Key.POPUPS, "[]");
        } catch (JSONException e) {
            // Malformed JSON leaves every field at its previous value, which on a new object means
            // the Java defaults.
            MSDKPopupLog.e(e.toString());
        }
    }

    @Override
    public String stringify() {
        JSONObject json = new JSONObject();
        try {
            json.put(Key.CODE, code);
            json.put(Key.MESSAGE, message);
            json.put(Key.SERVER_TIME, serverTime);
            json.put(Key.POPUPS, popupsStr);
            return json.toString();
        } catch (JSONException e) {
            // Falls back to an empty JSON object if a put fails.
            return "{}";
        }
    }

    private interface Key {
        String CODE = "code";
        String MESSAGE = "message";
        String SERVER_TIME = "server_time";
        String POPUPS = "popups";
    }

}
