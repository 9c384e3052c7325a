/*
 * Plain holder of three strings that toJsonString turns into a JSON object text.
 */
package com.syrotro.gcloud.msdk.api.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Envelope of a message to the script VM: {"seqID", "module", "data"}, data being the message text.
 */
public class JSMessageModel {
    public String seqID;
    public String module;
    public String data;

    public JSMessageModel(String seqID, String module, String data) {
        this.seqID = seqID;
        this.module = module;
        this.data = data;
    }

    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            // A null field is left out of the output, because JSONObject.put with a null value
            // removes the key.
            obj.put("seqID", seqID);
            obj.put("module", module);
            obj.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
