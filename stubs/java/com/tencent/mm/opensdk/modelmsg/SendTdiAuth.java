// Stand-in for the WeChat OpenSDK (sign-in and share service, not rebuilt): the members the app calls.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

/** Sign-in for a live-stream scope, whose answer also carries an authorization buffer. */
public class SendTdiAuth {
    public static final int TYPE = 31;

    public static class Resp extends SendAuth.Resp {
        public byte[] tdiAuthBuffer;

        @Override
        public int getType() {
            return TYPE;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putByteArray("_wxapi_sendtdiauth_resp_buffer", tdiAuthBuffer);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            tdiAuthBuffer = bundle.getByteArray("_wxapi_sendtdiauth_resp_buffer");
        }
    }
}
