/*
 * Config result extending MSDKRet with a version, a signature and a string-to-string map; unlike
 * the other result classes here these fields carry no @JsonProp tag, and the constructors only
 * forward to the parent.
 */
package com.syrotro.gcloud.msdk.api.config;

import com.syrotro.gcloud.msdk.api.MSDKRet;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKConfigRet extends MSDKRet
{
    public String cfgVersion;

    public String cfgSign;

    public HashMap<String, String> cfg;

    public MSDKConfigRet()
    {
    }

    public MSDKConfigRet(int retCode)
    {
        super(retCode);
    }

    public MSDKConfigRet(JSONObject data) throws JSONException
    {
        super(data);
    }

    public MSDKConfigRet(String data) throws JSONException
    {
        super(data);
    }
}
