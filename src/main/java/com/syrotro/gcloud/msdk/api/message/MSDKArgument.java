/*
 * Holds one typed, named argument whose value is always kept as text, and writes it as a small
 * JSON object; MSDKMessageModel joins these objects into its args array.
 */
package com.syrotro.gcloud.msdk.api.message;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKArgument {
    private MSDKArgumentType type;
    private String name;
    private String value;

    public MSDKArgument(MSDKArgumentType t, String n, String v) {
        this.type = t;
        this.name = n;
        this.value = v;
    }

    /**
     * Produces {"type":id,"name":...,"value":...} with the numeric id, so a STRING argument gets
     * type 0; a JSONException is only printed, and whatever was added before it is returned.
     */
    public String toJsonString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", type.id);
            obj.put("name", this.name);
            obj.put("value", this.value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj.toString();
    }

    ///////////////////// constructors for basic type

    public MSDKArgument(MSDKArgumentType t, String n, short v) {
        // The primitive constructors store String.valueOf(v), so 5 becomes "5", 1.5f becomes "1.5"
        // and true becomes "true"; the given type is not checked against the value.
        this.type = t;
        this.name = n;
        this.value = String.valueOf(v);
    }

    public MSDKArgument(MSDKArgumentType t, String n, int v) {
        this.type = t;
        this.name = n;
        this.value = String.valueOf(v);
    }

    public MSDKArgument(MSDKArgumentType t, String n, long v) {
        this.type = t;
        this.name = n;
        this.value = String.valueOf(v);
    }

    public MSDKArgument(MSDKArgumentType t, String n, float v) {
        this.type = t;
        this.name = n;
        this.value = String.valueOf(v);
    }

    public MSDKArgument(MSDKArgumentType t, String n, double v) {
        this.type = t;
        this.name = n;
        this.value = String.valueOf(v);
    }

    public MSDKArgument(MSDKArgumentType t, String n, boolean v) {
        this.type = t;
        this.name = n;
        this.value = String.valueOf(v);
    }

}
