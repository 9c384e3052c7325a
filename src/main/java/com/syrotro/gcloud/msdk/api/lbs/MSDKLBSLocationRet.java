/*
 * Result holding one longitude and latitude on top of the MSDKRet fields. Unlike its neighbours,
 * it has no JSON constructors. It is built from codes passed to MSDKRet, or empty.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

public class MSDKLBSLocationRet extends MSDKRet {

    /**
     * Both coordinates are doubles and stay 0.0 until something sets them.
     */
    @JsonProp("longitude")
    public double  longitude;
    @JsonProp("latitude")
    public double  latitude;

    /**
     * Each constructor forwards its codes to MSDKRet unchanged and sets no coordinates.
     */
    public MSDKLBSLocationRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKLBSLocationRet(int methodNameID, int retCode, int thirdCode) {
        super(methodNameID, retCode, thirdCode);
    }

    public MSDKLBSLocationRet(int retCode) {
        super(retCode);
    }

    public MSDKLBSLocationRet() {
    }

    @Override
    public String toString() {
        return "{" +
                "longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", retCode='" + retCode + '\'' +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode='" + thirdCode + '\'' +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
