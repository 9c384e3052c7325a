/*
 * Holds one group's data and extends JsonSerializable, so it can be built from a JSONObject, from
 * a JSON string, or empty. Both JSON constructors hand their input straight to the superclass and
 * may throw JSONException. Each field carries a @JsonProp key equal to its own name, and
 * MSDKGroupRet keeps a list of these objects.
 */
package com.syrotro.gcloud.msdk.api.group;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKGroupInfo extends JsonSerializable {
    @JsonProp("groupID")
    public String groupID;
    @JsonProp("groupName")
    public String groupName;
    @JsonProp("groupDesc")
    public String groupDesc;
    @JsonProp("nickNameInGroup")
    public String nickNameInGroup;
    /**
     * extraJson is kept as a plain String and is not parsed in this class.
     */
    @JsonProp("extraJson")
    public String extraJson;

    public MSDKGroupInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKGroupInfo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public MSDKGroupInfo() {
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null'.
        return "MSDKGroupInfo{" +
                "groupID='" + groupID + '\'' +
                ", groupName='" + groupName + '\'' +
                ", groupDesc='" + groupDesc + '\'' +
                ", nickNameInGroup='" + nickNameInGroup + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
