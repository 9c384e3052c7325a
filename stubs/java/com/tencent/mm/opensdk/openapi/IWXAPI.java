// Stand-in for the WeChat OpenSDK (a share/sign-in service that can't be had here).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** The app's handle on the WeChat app. */
public interface IWXAPI {
    boolean registerApp(String appId);

    /** The API level of the installed WeChat app; 0 when none is installed. */
    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    /** Turns a result Intent from the WeChat app into a response for {@code handler}. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
