/*
 * Encodes the auth buffer of a SendTdiAuth response as Base64 and returns an empty string for any
 * other response type.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat;

import android.util.Base64;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendTdiAuth;

public class WeChatUtils {

    public static String getBase64StringFromBaseResp(BaseResp baseResp) {
        String base64 = "";
        if (baseResp instanceof SendTdiAuth.Resp) {
            SendTdiAuth.Resp sendTdiAuthResp = (SendTdiAuth.Resp) baseResp;
            // Base64.DEFAULT inserts line breaks, so the result can contain newline characters.
            base64 = Base64.encodeToString(sendTdiAuthResp.tdiAuthBuffer, Base64.DEFAULT);
        }
        return base64;
    }
}
