package com.syrotro.gcloud.msdk.api.extend;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

public class MSDKExtendRet extends MSDKRet
{
    @JsonProp("channel")
    public String channel;

    @JsonProp("extend_method_name")
    public String extendMethodName;

    public MSDKExtendRet()
    {
    }

    /**
     * Fills retCode and methodNameID (the flowID) through the parent, then records the channel and extend method that
     * produced this result.
     */
    public MSDKExtendRet(int retCode, int flowID, String channel, String extendName)
    {
        super(flowID, retCode);
        this.channel = channel;
        this.extendMethodName = extendName;
    }
}
