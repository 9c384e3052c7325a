/*
 * Result object serialized through JsonSerializable, with each public field bound to a JSON key by
 * @JsonProp. The numeric constructors chain into one another, so retMsg always starts as
 * IT.getRetMsg(retCode). That value is overwritten only when an explicit message is passed.
 */
package com.syrotro.gcloud.msdk.api;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common result of an MSDK call: the method it answers, the MSDK code and message, and the
 * third-party (channel) code and message. Constructors take (methodNameID, retCode, ...).
 */
public class MSDKRet extends JsonSerializable {

    @JsonProp("methodNameID")
    public int methodNameID;

    @JsonProp("retCode")
    public int retCode;

    @JsonProp("retMsg")
    public String retMsg;

    @JsonProp("thirdCode")
    public int thirdCode;

    @JsonProp("thirdMsg")
    public String thirdMsg;

    /**
     * No constructor here sets extraJson; it comes only from JSON parsing or from direct
     * assignment.
     */
    @JsonProp("extraJson")
    public String extraJson;

    public MSDKRet() {
    }

    public MSDKRet(int retCode) {
        this.retCode = retCode;
        this.retMsg = IT.getRetMsg(retCode);
    }

    public MSDKRet(int methodNameID, int retCode) {
        this(retCode);
        this.methodNameID = methodNameID;
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode) {
        this(methodNameID, retCode);
        this.thirdCode = thirdCode;
    }

    public MSDKRet(int methodNameID, int retCode, String retMsg) {
        this(methodNameID, retCode);
        this.retMsg = retMsg;
    }

    public MSDKRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        this(methodNameID, retCode, thirdCode);
        this.thirdMsg = thirdMsg;
    }

    /**
     * Chains through the thirdCode and thirdMsg constructor first, then replaces the looked-up
     * retMsg; for example, (5, 0, "ok", 7, "x") ends with retMsg "ok", thirdCode 7 and thirdMsg
     * "x".
     */
    public MSDKRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        this(methodNameID, retCode, thirdCode, thirdMsg);
        this.retMsg = retMsg;
    }

    public MSDKRet(String json) throws JSONException {
        super(json);
    }

    public MSDKRet(JSONObject json) throws JSONException {
        super(json);
    }
}
