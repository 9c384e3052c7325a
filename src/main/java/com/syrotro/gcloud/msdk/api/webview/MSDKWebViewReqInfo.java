/*
 * Web view request parameters that JsonSerializable maps to and from JSON by their @JsonProp
 * names. The JSON constructors delegate parsing to that superclass.
 */
package com.syrotro.gcloud.msdk.api.webview;

import com.syrotro.gcloud.msdk.tools.json.JsonProp;
import com.syrotro.gcloud.msdk.tools.json.JsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MSDKWebViewReqInfo extends JsonSerializable {
  @JsonProp("url")
  public String url;
  
  @JsonProp("screenType")
  public int screenType;
  
  @JsonProp("isBrowser")
  public boolean isBrowser;
  
  public boolean isFullScreen;
  
  public boolean isUseURLEncode;
  
  @JsonProp("extraJson")
  public String extraJson;
  
  /**
   * Screen values run 1 for default, 2 for portrait and 3 for landscape.
   */
  public static final int WEBVIEW_SCREEN_DEFAULT = 1;
  
  public static final int WEBVIEW_SCREEN_PORTRAIT = 2;
  
  public static final int WEBVIEW_SCREEN_LANDSCAPE = 3;
  
  @Override
  public String toString() {
    return "MSDKWebViewReqInfo{url=" + this.url + ", screenType='" + this.screenType + "', isBrowser='" + this.isBrowser + "', isFullScreen='" + this.isFullScreen + "', isUseURLEncode='" + this.isUseURLEncode + "', extraJson='" + this.extraJson + "', isFullscreen='" + this.isFullScreen + "'}";
  }
  
  public MSDKWebViewReqInfo() {}
  
  public MSDKWebViewReqInfo(String jsonString) throws JSONException {
    super(jsonString);
  }
  
  public MSDKWebViewReqInfo(JSONObject jsonObject) throws JSONException {
    super(jsonObject);
  }
}
