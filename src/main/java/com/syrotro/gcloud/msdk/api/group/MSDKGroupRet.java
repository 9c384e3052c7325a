/*
 * Result object for group operations, extending MSDKRet with a status, member open IDs, a list of
 * MSDKGroupInfo, and group IDs and names. It can be filled from JSON through the superclass
 * constructors or built directly from codes. The constructors that take only codes set retCode
 * themselves and look up retMsg with IT.getRetMsg. The four-argument constructor leaves all setup
 * to MSDKRet.
 */
package com.syrotro.gcloud.msdk.api.group;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKGroupRet extends MSDKRet {
    @JsonProp("status")
    public int status;
    @JsonProp("memberOpenIds")
    public String memberOpenIds;
    @JsonProp("groupInfo")
    @JsonList("MSDKGroupInfo")
    public ArrayList<MSDKGroupInfo> groupInfo;
    @JsonProp("groupID")
    public String groupID;
    @JsonProp("extra")
    public String extra;

    @JsonProp("groupName")
    public String groupName;

    @JsonProp("groupOpenID")
    public String groupOpenID;

    public MSDKGroupRet(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKGroupRet(String jsonString) throws JSONException {
        super(jsonString);
    }

    public MSDKGroupRet() {
    }

    /**
     * Assigns the fields directly instead of calling an MSDKRet code constructor; retMsg comes
     * from IT.getRetMsg applied to the same errorCode that becomes retCode.
     */
    public MSDKGroupRet(int methodNameid, int errorCode) {
        this.retCode = errorCode;
        retMsg = IT.getRetMsg(errorCode);
        this.methodNameID = methodNameid;
    }

    /**
     * Same as the constructor above but leaves methodNameID unset.
     */
    public MSDKGroupRet(int retCode) {
        this.retCode = retCode;
        retMsg = IT.getRetMsg(retCode);
    }

    /**
     * Unlike the two constructors above, this one never calls IT.getRetMsg itself; all four values
     * go to MSDKRet.
     */
    public MSDKGroupRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
    }

    @Override
    public String toString() {
        // Starts with the MSDKRet codes, then mixes group fields with thirdCode and thirdMsg;
        // strings are quoted and numbers are not.
        return "MSDKGroupRet{" +
                "retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", status=" + status +
                ", thirdCode=" + thirdCode +
                ", memberOpenIds='" + memberOpenIds + '\'' +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", groupID='" + groupID + '\'' +
                ", extraJson='" + extraJson + '\'' +
                ", groupName='" + groupName + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
