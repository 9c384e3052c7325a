/*
 * Describes a call as module, method, arguments as JSON text and expected return type. The list
 * constructor builds the args text from MSDKArgument objects, parse reads a model from JSON, and
 * toJsonString writes the return type as its numeric id so parse can map it back.
 */
package com.syrotro.gcloud.msdk.api.message;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKMessageModel {
    public String module;
    public String method;
    public String argsJson;
    public MSDKArgumentType returnType;

    public MSDKMessageModel(String module, String method, ArrayList<MSDKArgument> args, MSDKArgumentType returnType) {
        this.module = module;
        this.method = method;
        this.returnType = returnType;

        // The args text is assembled by hand as {"args":[...]}: an empty list gives {"args":[]},
        // and the index only keeps the comma off the first element, so two arguments give
        // {"args":[a,b]}.
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("\"args\":");

        int index = 0;

        sb.append("[");

        for (MSDKArgument arg : args) {
            if (index != 0) {
                sb.append(",");
            }
            String tmpStr = arg.toJsonString();
            sb.append(tmpStr);
            ++index;
        }

        sb.append("]");
        sb.append("}");

        this.argsJson = sb.toString();
    }

    public static MSDKMessageModel parse(String jsonStr) {
        String module = "";
        String method = "";
        String argsJson = "";
        MSDKArgumentType retType = MSDKArgumentType.MSDKArgumentType_UNDEFINE;

        // Keys are read in order and a JSONException is only printed, so the model keeps what was
        // read before the failure; with "returnType" missing, module, method and args are set but
        // the type stays UNDEFINE.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            module = jsonObject.getString("module");
            method = jsonObject.getString("method");
            argsJson = jsonObject.getString("args");
            int retInt = jsonObject.getInt("returnType");
            retType = MSDKArgumentType.valueOf(retInt);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new MSDKMessageModel(module, method, argsJson, retType);
    }

    public MSDKMessageModel(String module, String method, String argsJson, MSDKArgumentType returnType) {
        this.module = module;
        this.method = method;
        this.argsJson = argsJson;
        this.returnType = returnType;
    }

    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("module", this.module);
            obj.put("method", this.method);
            // argsJson goes in as a string value, so the args JSON is escaped inside the message
            // rather than nested as an object; parse reads it back with getString.
            obj.put("args", this.argsJson);
            obj.put("returnType", this.returnType.id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

}
