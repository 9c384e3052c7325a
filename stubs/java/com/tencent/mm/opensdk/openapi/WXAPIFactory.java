// Stand-in for the WeChat OpenSDK (sign-in and share service, not rebuilt): the members the app calls.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.SendTdiAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

import java.util.ArrayList;
import java.util.List;

/** Creates the app's {@link IWXAPI}. */
public class WXAPIFactory {
    private static final String TAG = "WXAPIStandIn";

    /** Requests sent through any handle, oldest first. */
    public static final List<BaseReq> SENT = new ArrayList<>();

    /**
     * checkSignature is ignored here; the real factory uses it to decide whether to verify the
     * installed WeChat's signature.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context.getApplicationContext(), appId);
    }

    private static class StandInApi implements IWXAPI {
        private final Context context;
        private final String appId;
        private boolean registered;

        StandInApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            registered = !TextUtils.isEmpty(id) && id.equals(appId);
            Log.i(TAG, "registerApp " + id + " -> " + registered);
            return registered;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Always true, only logged and kept in SENT; the real sendReq starts WeChat and gives
            // false when it is absent or the request is invalid.
            Log.i(TAG, "sendReq type=" + req.getType() + " transaction=" + req.transaction + " app=" + appId);
            synchronized (SENT) {
                SENT.add(req);
            }
            return true;
        }

        /** Builds the request or response that the Intent's extras carry and hands it over. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (!registered || extras == null || handler == null) {
                return false;
            }
            int type = extras.getInt(BaseResp.KEY_COMMAND_TYPE, 0);
            BaseReq req = null;
            BaseResp resp = null;
            switch (type) {
                case SendAuth.TYPE: resp = new SendAuth.Resp(); break;
                case SendMessageToWX.TYPE: resp = new SendMessageToWX.Resp(); break;
                case SendTdiAuth.TYPE: resp = new SendTdiAuth.Resp(); break;
                case WXLaunchMiniProgram.TYPE: resp = new WXLaunchMiniProgram.Resp(); break;
                case ShowMessageFromWX.TYPE: req = new ShowMessageFromWX.Req(); break;
                case LaunchFromWX.TYPE: req = new LaunchFromWX.Req(); break;
                default:
                    Log.i(TAG, "handleIntent: no WeChat command in the intent");
                    return false;
            }
            Log.i(TAG, "handleIntent: command " + type);
            if (req != null) {
                req.fromBundle(extras);
                handler.onReq(req);
            } else {
                resp.fromBundle(extras);
                handler.onResp(resp);
            }
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                // The installed package's version code, not the API level the real SDK reads from
                // WeChat.
                return (int) info.getLongVersionCode();
            } catch (Exception e) {
                return 0;
            }
        }
    }
}
