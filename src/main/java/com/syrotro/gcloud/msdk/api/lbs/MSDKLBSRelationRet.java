/*
 * Result of a location relation query, extending MSDKRet with an isLost value and a list of
 * MSDKLBSPersonInfo. Each constructor forwards to the MSDKRet constructor with the same
 * parameters. That lets it be built from a return code alone, from a method ID with several mixes
 * of codes and messages, from JSON, or empty. None of the constructors sets personList.
 */
package com.syrotro.gcloud.msdk.api.lbs;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonList;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKLBSRelationRet extends MSDKRet {


    /**
     * isLost is a String, not a boolean.
     */
    @JsonProp("isLost")
    public String       isLost;
    @JsonProp("personList")
    @JsonList("MSDKLBSPersonInfo")
    public ArrayList<MSDKLBSPersonInfo> personList;

    public MSDKLBSRelationRet(int methodNameID, int retCode) {
        super(methodNameID, retCode);
    }

    public MSDKLBSRelationRet(int retCode) {
        super(retCode);
    }

    public MSDKLBSRelationRet(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public MSDKLBSRelationRet(String jsonString) throws JSONException {
        super(jsonString);
    }

    public MSDKLBSRelationRet() {
    }

    public MSDKLBSRelationRet(int methodNameID, int retCode, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, thirdCode, thirdMsg);
    }

    /**
     * Only this constructor takes retMsg together with thirdCode and thirdMsg.
     */
    public MSDKLBSRelationRet(int methodNameID, int retCode, String retMsg, int thirdCode, String thirdMsg) {
        super(methodNameID, retCode, retMsg, thirdCode, thirdMsg);
    }

    public MSDKLBSRelationRet(int methodNameID, int retCode, int thirdCode) {
        super(methodNameID, retCode, thirdCode);
    }

    /**
     * Takes a retMsg but no thirdCode or thirdMsg.
     */
    public MSDKLBSRelationRet(int methodNameID, int retCode, String retMsg) {
        super(methodNameID, retCode, retMsg);
    }

    @Override
    public String toString() {
        // personList prints through ArrayList's own toString, which calls toString on each
        // MSDKLBSPersonInfo; a null list prints as null.
        return "MSDKLBSRelationRet{" +
                "is_lost=" + isLost +
                "', personList=" + personList +
                ", retCode=" + retCode +
                ", retMsg='" + retMsg + '\'' +
                ", thirdCode=" + thirdCode +
                ", thirdMsg='" + thirdMsg + '\'' +
                ", extraJson='" + extraJson + '\'' +
                '}';
    }
}
