// Stand-in for the WeChat OpenSDK (sign-in and share service, not rebuilt): the members the app calls.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Sign-in through WeChat, and its answer carrying the authorization code. */
public class SendAuth {
    public static final int TYPE = 1;

    public static class Resp extends BaseResp {
        /**
         * Only code; the real Resp also carries state, lang and country.
         */
        public String code;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_sendauth_resp_code", code);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString("_wxapi_sendauth_resp_code");
        }
    }
}
