/*
 * Carries a message for a group, which MSDKGroup.sendGroupMessage takes together with a target
 * open ID. Like the other JSON-backed types here, it can be built from a JSONObject, from a JSON
 * string, or empty. Each field has a @JsonProp key matching its name.
 */
package com.syrotro.gcloud.msdk.api.group;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKGroupMessage extends JsonSerializable {

    /**
     * type and actionReport are ints, so they default to 0 rather than null when nothing sets
     * them.
     */
    @JsonProp("type")
    public int type;
    @JsonProp("actionReport")
    public int actionReport;
    @JsonProp("desc")
    public String desc;
    @JsonProp("title")
    public String title;
    @JsonProp("link")
    public String link;
    @JsonProp("extraJson")
    public String extraJson;

    public MSDKGroupMessage(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKGroupMessage(String jsonString) throws JSONException {
        super(jsonString);
    }

    public MSDKGroupMessage() {
    }

    @Override
    public String toString() {
        // type and actionReport print inside quotes even though they are ints.
        return "MSDKGroupMessage{" +
                "type='" + type + '\'' +
                ", actionReport='" + actionReport + '\'' +
                ", desc='" + desc + '\'' +
                ", link='" + link + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
