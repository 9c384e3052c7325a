// Stand-in for the WeChat OpenSDK (sign-in and share service, not rebuilt): the members the app calls.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

/** A request that WeChat sends to the app (or the app to WeChat), carried in Intent extras. */
public abstract class BaseReq {
    public String transaction;
    public String openId;

    /** The command type of this request. */
    public abstract int getType();

    /**
     * The real BaseReq also has checkArgs for sendReq; none exists here.
     */
    public void toBundle(Bundle bundle) {
        bundle.putInt(BaseResp.KEY_COMMAND_TYPE, getType());
        bundle.putString("_wxapi_basereq_transaction", transaction);
        bundle.putString("_wxapi_basereq_openid", openId);
    }

    public void fromBundle(Bundle bundle) {
        transaction = bundle.getString("_wxapi_basereq_transaction");
        openId = bundle.getString("_wxapi_basereq_openid");
    }
}
