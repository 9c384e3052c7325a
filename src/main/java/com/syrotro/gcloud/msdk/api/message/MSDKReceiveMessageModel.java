/*
 * Holds an incoming message's module, observer id and args JSON text.
 */
package com.syrotro.gcloud.msdk.api.message;

import org.json.JSONObject;

public class MSDKReceiveMessageModel {
    public String module;
    public int observerID;
    public String argsJsonStr;

    public MSDKReceiveMessageModel(String module, int observerID, String argsJsonStr) {
        this.module = module;
        this.observerID = observerID;
        this.argsJsonStr = argsJsonStr;
    }

    /**
     * Unlike MSDKMessageModel.parse, nothing is caught here: malformed JSON or a missing "module",
     * "observerID" or "args" key throws to the caller.
     */
    public static MSDKReceiveMessageModel parse(String jsonStr) throws Exception {
        JSONObject jsonObject = new JSONObject(jsonStr);

        String moduleStr = jsonObject.getString("module");
        int observerIDInt = jsonObject.getInt("observerID");
        String argsString = jsonObject.getString("args");

        return new MSDKReceiveMessageModel(moduleStr, observerIDInt, argsString);
    }
}
