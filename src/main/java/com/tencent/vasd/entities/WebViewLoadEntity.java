/*
 * Reports a scene's WebView load result as an int state plus an error-code string. Unlike the
 * field order, the constructor takes the scene ID first and the state second.
 */
package com.tencent.vasd.entities;

public class WebViewLoadEntity {
    public int webViewState;
    public int sceneID;
    public String errorCode = "";


    public WebViewLoadEntity(int sceneID,int webViewState,String errorCode)
    {
        this.webViewState = webViewState;
        this.errorCode = errorCode;
        this.sceneID = sceneID;
    }
}
