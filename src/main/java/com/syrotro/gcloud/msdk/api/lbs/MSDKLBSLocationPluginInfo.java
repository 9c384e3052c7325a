/*
 * Location data with longitude and latitude, a sequence ID, and cells, wifis and attribute held as
 * strings. It extends MSDKRet, so it also carries the return code fields. It can be built from a
 * return code alone, from JSON, or empty.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLBSLocationPluginInfo extends MSDKRet {

    /**
     * The coordinates are doubles, so an unset value reads as 0.0 rather than null.
     */
    @JsonProp("longitude")
    public double  longitude;
    @JsonProp("latitude")
    public double  latitude;
    @JsonProp("seqID")
    public String  seqID;
    /**
     * cells and wifis are each a single String, not a list.
     */
    @JsonProp("cells")
    public String  cells;
    @JsonProp("wifis")
    public String  wifis;
    @JsonProp("attribute")
    public String  attribute;

    /**
     * Only this constructor takes a code without JSON, and it leaves every location field unset.
     */
    public MSDKLBSLocationPluginInfo(int retCode) {
        super(retCode);
    }

    public MSDKLBSLocationPluginInfo(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKLBSLocationPluginInfo(String jsonString) throws JSONException {
        super(jsonString);
    }

    public MSDKLBSLocationPluginInfo() {
    }

    @Override
    public String toString() {
        // Includes methodNameID, which the other location results here do not print.
        return "MSDKLBSLocationPluginRet{" +
                "longitude=" + longitude +
                ", latitude='" + latitude + '\'' +
                ", methodNameID=" + methodNameID +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                ", seqID='" + seqID + '\'' +
                ", cells='" + cells + '\'' +
                ", wifis='" + wifis + '\'' +
                '}';
    }
}
