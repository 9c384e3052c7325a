/*
 * Holds the common request fields (channel, method ID, sequence ID, extra JSON and sub-channel),
 * each tagged with its JSON key, and its only constructor hands a JSON string to JsonSerializable
 * and may throw JSONException.
 */
package com.syrotro.gcloud.msdk.api;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;

public class MSDKBaseParams extends JsonSerializable
{
    @JsonProp("channel")
    public String channel;

    @JsonProp("methodID")
    public int methodID;

    @JsonProp("seqID")
    public String seqID;

    @JsonProp("extraJson")
    public String extraJson;

    @JsonProp("subChannel")
    public String subChannel;

    public MSDKBaseParams(String paramJson) throws JSONException
    {
        super(paramJson);
    }
}
