/*
 * Packs a sequence ID, a module name and a string map into a JSON message and hands its text to
 * the current JsMessageHandler. By default that handler forwards it to
 * MSDKScriptVMManager.sendAsyncMessage. setJsMessageHandler swaps the target, and a null handler
 * drops messages.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.vm.MSDKScriptVMManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPIXMessageUtils {

    private static final String KEY_SEQID = "seqID";
    private static final String KEY_MODULENAME = "module";
    private static final String KEY_DATA = "data";

    private static JsMessageHandler jsMessageHandler = new JsMessageHandler() {
        @Override
        public void onSendMsg(String msg) {
            MSDKScriptVMManager.sendAsyncMessage(msg);
        }
    };


    public static void sendMsgToJs(String seqID, String module, HashMap<String, String> data) {
        JSONObject msgJsonObj = new JSONObject();
        try {
            msgJsonObj.put(KEY_SEQID, seqID);
            msgJsonObj.put(KEY_MODULENAME, module);
            //data
            if (data != null) {
                // data is sent as a JSON string inside the message, not as an object, so a map
                // {a=1} is stored as the string {"a":"1"}. Entries with a null or empty key are
                // skipped, null values become empty strings, and a null map leaves data out.
                JSONObject dataJsonObj = new JSONObject();
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!TextUtils.isEmpty(key)) {
                        key = entry.getKey();
                        value = value == null ? "" : value;
                        dataJsonObj.put(key, value);
                    }
                }
                msgJsonObj.put(KEY_DATA, dataJsonObj.toString());
            }
        } catch (JSONException e) {
            // A JSON error is only logged, and whatever fields were already added are still sent.
            MSDKLog.e("", e.toString());
        }
        if (jsMessageHandler != null) {
            jsMessageHandler.onSendMsg(msgJsonObj.toString());
        }
    }

    public static void setJsMessageHandler(JsMessageHandler handler) {
        jsMessageHandler = handler;
    }


}
