/*
 * Extends MSDKRet with four @JsonProp fields, so it serializes with the common result keys plus
 * msgType, msgJsonData, embedProgress and embedUrl.
 */
package com.syrotro.gcloud.msdk.api.webview;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.tools.json.JsonProp;

/**
 * Event of the embedded WebView sent to the game: msgType (close, page message, progress...) with
 * its data.
 */
public class MSDKWebViewRet extends MSDKRet {

    @JsonProp("msgType")
    public int msgType;

    @JsonProp("msgJsonData")
    public String msgJsonData;

    @JsonProp("embedProgress")
    public int embedProgress;

    @JsonProp("embedUrl")
    public String embedUrl;

    public MSDKWebViewRet() {
    }
}
