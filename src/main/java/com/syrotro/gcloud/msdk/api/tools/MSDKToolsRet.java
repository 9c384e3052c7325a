/*
 * A result type that adds one field, link, to MSDKRet under the JSON name "link". The JSON
 * constructors pass parsing to the superclass.
 */
package com.syrotro.gcloud.msdk.api.tools;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKToolsRet extends MSDKRet {
    @JsonProp("link")
    public String link;

    public MSDKToolsRet()	{	}

    /**
     * The int argument is ignored, so every field keeps its default value.
     */
    public MSDKToolsRet(int result)	{}
    
    public MSDKToolsRet(String jsonString) throws JSONException	{
        super(jsonString);
    }
    
    public MSDKToolsRet(JSONObject jsonObject) throws JSONException	{
        super(jsonObject);
    }
    
    @Override
    public String toString() {
    	return "MSDKToolsRet{" + "link=" + this.link + '}';
    }
}
