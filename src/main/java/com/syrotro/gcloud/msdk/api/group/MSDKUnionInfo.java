/*
 * Holds a union's data: its ID and name, zone and role details, leader IDs, area and partition, a
 * user label, a nickname and extra JSON. Like the other JSON-backed types here, it can be built
 * from a JSONObject, from a JSON string, or empty. Each field is tagged with a @JsonProp key equal
 * to its name. Every field is a String, including type, so IDs that look numeric are kept as text.
 */
package com.syrotro.gcloud.msdk.api.group;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKUnionInfo extends JsonSerializable {

    @JsonProp("unionID")
    public String unionID;
    @JsonProp("unionName")
    public String unionName;
    /**
     * zoneID and userZoneID are separate keys, and each is read and printed on its own.
     */
    @JsonProp("zoneID")
    public String zoneID;
    @JsonProp("userZoneID")
    public String userZoneID;
    @JsonProp("roleID")
    public String roleID;
    @JsonProp("roleName")
    public String roleName;
    /**
     * The leader's ID, role ID and zone ID form their own set, apart from the roleID and zoneID
     * above.
     */
    @JsonProp("leaderID")
    public String leaderID;
    @JsonProp("leaderRoleID")
    public String leaderRoleID;
    @JsonProp("leaderZoneID")
    public String leaderZoneID;
    /**
     * type is a String here, unlike the int type in MSDKGroupMessage.
     */
    @JsonProp("type")
    public String type;
    @JsonProp("areaID")
    public String areaID;
    @JsonProp("partitionID")
    public String partitionID;
    @JsonProp("userLabel")
    public String userLabel;
    @JsonProp("nickName")
    public String nickName;
    @JsonProp("extraJson")
    public String extraJson;

    public MSDKUnionInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKUnionInfo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public MSDKUnionInfo() {
    }

    @Override
    public String toString() {
        // Lists every field in declaration order with each value quoted, so a null field prints as
        // 'null'.
        return "MSDKUnionInfo{" +
                "unionID='" + unionID + '\'' +
                ", unionName='" + unionName + '\'' +
                ", zoneID='" + zoneID + '\'' +
                ", userZoneID='" + userZoneID + '\'' +
                ", roleID='" + roleID + '\'' +
                ", roleName='" + roleName + '\'' +
                ", leaderID='" + leaderID + '\'' +
                ", leaderRoleID='" + leaderRoleID + '\'' +
                ", leaderZoneID='" + leaderZoneID + '\'' +
                ", type='" + type + '\'' +
                ", areaID='" + areaID + '\'' +
                ", partitionID='" + partitionID + '\'' +
                ", userLabel='" + userLabel + '\'' +
                ", nickName='" + nickName + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
