/*
 * Friend-query result extending MSDKRet with a list of MSDKPersonInfo entries and an extra string
 * kept apart from the inherited extra field; the constructors are empty or forward JSON to the
 * parent.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKFriendRet extends MSDKRet
{
    @JsonProp("friendInfoList")
    @JsonList("MSDKPersonInfo")
    public ArrayList<MSDKPersonInfo> friendInfoList;

    @JsonProp("extra")
    public String extra;

    public MSDKFriendRet()
    {
    }

    public MSDKFriendRet(JSONObject data) throws JSONException
    {
        super(data);
    }

    public MSDKFriendRet(String data) throws JSONException
    {
        super(data);
    }

}
