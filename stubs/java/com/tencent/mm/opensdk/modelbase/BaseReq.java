// Stand-in for the WeChat OpenSDK (a share/sign-in service that can't be had here): a request.
package com.tencent.mm.opensdk.modelbase;

/** A request to the WeChat app. */
public abstract class BaseReq {
    public String transaction;

    /** The command type of this request. */
    public abstract int getType();
}
