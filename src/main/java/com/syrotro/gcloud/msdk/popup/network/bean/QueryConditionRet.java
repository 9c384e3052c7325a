/*
 * Holds the reply to a popup condition query: result code, a need_popup flag read as an int, a
 * message and an extra string. parse fills them from a JSON body, defaulting missing keys to 0 or
 * empty text, and stringify writes them back under the same keys.
 */
package com.syrotro.gcloud.msdk.popup.network.bean;

import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryConditionRet implements IJsonHandler {

    public int code;
    public int needPopup;
    /**
     * Strings start empty, so an object whose parse failed holds empty text instead of null.
     */
    public String message = "";
    public String extra = "";

    @Override
    public void parse(String content) {
        try {
            JSONObject json = new JSONObject(content);
            code = JsonUtils.getInt(json, Key.CODE, 0);
            // Defaults to 0 when the reply lacks need_popup.
            needPopup = JsonUtils.getInt(json, Key.NEED_POPUP, 0);
            message = JsonUtils.getString(json, Key.MESSAGE, "");
            extra = JsonUtils.getString(json, Key.EXTRA, "");
        } catch (JSONException e) {
            // On malformed JSON the fields keep their initial values.
            MSDKPopupLog.e(e.toString());
        }
    }

    @Override
    public String stringify() {
        JSONObject json = new JSONObject();
        try {
            json.put(Key.CODE, code);
            json.put(Key.NEED_POPUP, needPopup);
            json.put(Key.MESSAGE, message);
            json.put(Key.EXTRA, extra);
            return json.toString();
        } catch (JSONException e) {
            // Returns an empty JSON object if writing a field fails.
            return "{}";
        }
    }

    private interface Key {
        String CODE = "code";
        String NEED_POPUP = "need_popup";
        String MESSAGE = "message";
        String EXTRA = "extra";
    }

}
