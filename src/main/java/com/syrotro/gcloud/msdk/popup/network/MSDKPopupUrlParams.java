/*
 * Plain mutable holder that the request code fills in; postInfo starts as an empty JSONObject.
 */
package com.syrotro.gcloud.msdk.popup.network;

import org.json.JSONObject;

/**
 * The parts of a signed popup request.
 */
public class MSDKPopupUrlParams {
    public String gameID;
    public String gameKey;
    public String installID;
    /** 1: Android. */
    public int os = 1;
    public String version;
    public String urlStr;
    public String actionPath;
    public JSONObject postInfo = new JSONObject();
}
