// Stand-in for the WeChat OpenSDK (sign-in and share service, not rebuilt): the members the app calls.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** WeChat starts the app. */
public class LaunchFromWX {
    public static final int TYPE = 6;

    /**
     * Lacks the real Req's messageAction and messageExt.
     */
    public static class Req extends BaseReq {
        @Override
        public int getType() {
            return TYPE;
        }
    }
}
