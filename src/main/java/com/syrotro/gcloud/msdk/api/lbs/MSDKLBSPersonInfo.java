/*
 * Describes a person in a location result by extending MSDKPersonInfo, reusing its openid,
 * userName, gender, pictureUrl, place and language fields. It adds a distance, an isFriend value
 * and a timestamp. It is built from JSON or empty, and MSDKLBSRelationRet holds a list of these
 * objects.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.friend.MSDKPersonInfo;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLBSPersonInfo extends MSDKPersonInfo {

    @JsonProp("distance")
    public double distance;
    /**
     * isFriend is an int, not a boolean, so read it as a number.
     */
    @JsonProp("isFriend")
    public int    isFriend;
    @JsonProp("timestamp")
    public long   timestamp;

    public MSDKLBSPersonInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKLBSPersonInfo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public MSDKLBSPersonInfo() {
    }

    @Override
    public String toString() {
        // Starts with a bare brace and no class name, and prints the inherited fields before the
        // three added here.
        return "{" +
                "openid='" + openid + '\'' +
                ", userName='" + userName + '\'' +
                ", gender=" + gender +
                ", pictureUrl='" + pictureUrl + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", language='" + language + '\'' +
                ", distance='" + distance + '\'' +
                ", isFriend='" + isFriend + '\'' +
                ", timestamp='" + timestamp + '\'' +
                '}';
    }
}
