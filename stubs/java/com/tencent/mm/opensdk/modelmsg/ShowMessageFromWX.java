// Stand-in for the WeChat OpenSDK (sign-in and share service, not rebuilt): the members the app calls.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** WeChat asks the app to show a message that it shared. */
public class ShowMessageFromWX {
    public static final int TYPE = 4;

    /**
     * Unlike the real Req, carries no message.
     */
    public static class Req extends BaseReq {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
