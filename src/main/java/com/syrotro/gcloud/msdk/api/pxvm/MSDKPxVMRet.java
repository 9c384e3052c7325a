/*
 * Result object for openUrl and for PxEntryLite OnResult events. It extends MSDKRet with a request
 * id and the raw result message, both bound by @JsonProp. Every constructor hands its arguments to
 * the MSDKRet constructor with the same parameters, e.g. MSDKPxVM uses the four-argument form
 * (1511, 9999, -2, "PxEntryLite OpenUrl failed"). MSDKPxVM then sets requestId, and for OnResult
 * events also message, directly on the fields.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载组件(openUrl)的返回值
 */
public class MSDKPxVMRet extends MSDKRet {
    /**
     * 请求id
     */
    @JsonProp("requestId")
    public int requestId;

    /**
     * 请求回来的结果消息，json串
     */
    @JsonProp("message")
    public java.lang.String message;

    /**
     * Leaves requestId 0 and message null.
     */
    public MSDKPxVMRet() {}
    public MSDKPxVMRet(int status, int thirdStatus) {
        super(status, thirdStatus);
    }

    public MSDKPxVMRet(int status, int thirdStatus, int thirdStatusEx) {
        super(status, thirdStatus, thirdStatusEx);
    }

    /**
     * The form MSDKPxVM uses for every result it builds.
     */
    public MSDKPxVMRet(int status, int thirdStatus, int thirdStatusEx, java.lang.String extra) {
        super(status, thirdStatus, thirdStatusEx, extra);
    }

    /**
     * The extra reason string sits between the two status ints here.
     */
    public MSDKPxVMRet(int status, int thirdStatus, java.lang.String reason, int thirdStatusEx, java.lang.String extra) {
        super(status, thirdStatus, reason, thirdStatusEx, extra);
    }

    /**
     * MSDKRet does the parsing; a JSONException reaches the caller.
     */
    public MSDKPxVMRet(JSONObject json) throws JSONException {
        super(json);
    }

    public MSDKPxVMRet(String json) throws JSONException {
        super(json);
    }

    @Override
    public java.lang.String toString() {
        // Prints only requestId, message and thirdMsg, so the status codes do not appear in this
        // output.
        return "MSDKPxVMRet{" +
                "requestId='" + requestId + '\'' +
                ", message='" + message + '\'' +
                ", thirdMsg='" + thirdMsg + '\'' +
                '}';
    }
}
