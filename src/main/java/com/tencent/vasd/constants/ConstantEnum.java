/*
 * Groups two enums: EventType lists lifecycle, WebView, share, prompt, frame and native-call
 * events, and WebViewState marks a load as started, succeeded or failed.
 */
package com.tencent.vasd.constants;

public class ConstantEnum {
    public enum EventType
    {
        ACTIVITYCREATE,ACTIVITYONRESUME,ACTIVITYSHOWFAIL,ACTIVITYDESTROY,WEBVIEWCHANGE,ANDROIDLOADSUCCESS,CLOSEPANEL,SHARECOMPLETE,SHAREERROR,JSPROMPT,SETVIEWFRAME,EXTNATIVECALL
    }

    public enum WebViewState
    {
        INIT,
        SUCCESS,
        FAIL
    }
}
