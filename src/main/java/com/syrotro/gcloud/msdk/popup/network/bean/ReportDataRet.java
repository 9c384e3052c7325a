/*
 * Response bean for a popup report, holding the service's code and message and converting them to
 * and from JSON.
 */
package com.syrotro.gcloud.msdk.popup.network.bean;

import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDataRet implements IJsonHandler {

    public int code;
    public String message = "";

    @Override
    public void parse(String content) {
        // Malformed content is logged and leaves code and message unchanged, which is 0 and "" on
        // a fresh object.
        try {
            JSONObject json = new JSONObject(content);
            code = JsonUtils.getInt(json, Key.CODE, 0);
            message = JsonUtils.getString(json, Key.MESSAGE, "");
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }
    }

    @Override
    public String stringify() {
        JSONObject json = new JSONObject();
        try {
            json.put(Key.CODE, code);
            json.put(Key.MESSAGE, message);
            return json.toString();
        } catch (JSONException e) {
            // Falls back to the text of an empty JSON object rather than returning null.
            return "{}";
        }
    }

    private interface Key {
        String CODE = "code";
        String MESSAGE = "message";
    }
}
