// Stand-in for the WeChat OpenSDK (a share/sign-in service that can't be had here): a response.
package com.tencent.mm.opensdk.modelbase;

/** The WeChat app's answer to a request; errCode 0 is success. */
public abstract class BaseResp {
    public int errCode;
    public String errStr;
    public String transaction;

    /** The command type of the request answered. */
    public abstract int getType();
}
