/*
 * One person in a friend list, the element type of MSDKFriendRet.friendInfoList: open ID, user
 * name, gender, picture URL, country, province, city and language, each tagged with its JSON key.
 * Instances come from a JSON object or string through JsonSerializable, or are filled after the
 * empty constructor.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKPersonInfo extends JsonSerializable
{
    @JsonProp("openid")
    public String openid;

    @JsonProp("userName")
    public String userName;

    /**
     * gender is an int, and no meaning for its values is defined in this class.
     */
    @JsonProp("gender")
    public int gender;

    @JsonProp("pictureUrl")
    public String pictureUrl;

    @JsonProp("country")
    public String country;

    @JsonProp("province")
    public String province;

    @JsonProp("city")
    public String city;

    @JsonProp("language")
    public String language;

    public MSDKPersonInfo()
    {
    }

    public MSDKPersonInfo(JSONObject data) throws JSONException
    {
        super(data);
    }

    public MSDKPersonInfo(String data) throws JSONException
    {
        super(data);
    }

    @Override
    public String toString() {
        return "MSDKPersonInfo{" +
                "openid='" + openid + "', " +
                "userName='" + userName + "', " +
                "gender=" + gender + ", " +
                "pictureUrl='" + pictureUrl + "', " +
                "country='" + country + "', " +
                "province='" + province + "', " +
                "city='" + city + "', " +
                "language='" + language + "'" +
                "}";
    }
}
