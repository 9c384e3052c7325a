/*
 * Adapts WeChat request and response callbacks to a JSListener, passing along with each event the
 * JSON string given at construction; with a null JSListener both methods do nothing.
 * WeChatAgentActivity holds one instance through setListener.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WeChatListener {

    interface JSListener {
        void onReqListener(String json, BaseReq baseReq);

        void onRespListener(String json, BaseResp baseResp);
    }

    private JSListener listener;
    private String json;

    public WeChatListener(String json, JSListener listener) {
        this.json = json;
        this.listener = listener;
    }

    public void onReqListener(BaseReq baseReq) {
        if (this.listener != null) {
            listener.onReqListener(json, baseReq);
        }
    }

    public void onRespListener(BaseResp baseResp) {
        if (this.listener != null) {
            listener.onRespListener(json, baseResp);
        }
    }
}
