/*
 * Runs one request per launch. onCreate reads the message type, JSON message, observer id and
 * sequence id from the intent, routes the message to MSDKPluginFriend under its "channel" field,
 * and then finishes at once. Any exception thrown while routing becomes an MSDKRet whose code
 * depends on the exception's type, so the page still gets an answer.
 */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.friend.MSDKPluginFriend;
import com.syrotro.gcloud.msdk.core.MSDKMethodNameID;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.embedwebview.EmbedWebViewManager;

import org.json.JSONException;

/**
 * Hands a share (102) or send (103) request of the embedded WebView to the MSDK friend module,
 * with the request's channel as plug-in name, and closes. A request that can't be handed on is
 * answered as a failed share.
 */
public class WebViewIPCActivity extends Activity {
    /**
     * These are the intent extra names a sender must use. An absent type reads as 0, which falls
     * through to the unknown-type log and sends no callback.
     */
    public static final String KEY_MSG_TYPE = "ipc_webview_msg_type";
    public static final String KEY_MSG = "ipc_webview_msg";
    public static final String KEY_OBSERVER_ID = "webview_key_observer_id";
    public static final String KEY_SEQ_ID = "webview_key_seq_id";
    public static final int MSG_SHARE = 102;
    public static final int MSG_SEND = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
        // finish runs as soon as handle returns, so the activity closes whether routing succeeded,
        // failed or was skipped.
        finish();
    }

    private void handle(Intent intent) {
        int type = intent.getIntExtra(KEY_MSG_TYPE, 0);
        String msg = intent.getStringExtra(KEY_MSG);
        int observerId = intent.getIntExtra(KEY_OBSERVER_ID, 0);
        String seqId = intent.getStringExtra(KEY_SEQ_ID);
        String channel = IT.getJsonString(msg, "channel", "");
        MSDKLog.d(seqId, "webview ipc " + type + " to " + channel + ": " + msg);
        try {
            if (type == MSG_SHARE) {
                MSDKPluginFriend.share(channel, msg, seqId, observerId);
            } else if (type == MSG_SEND) {
                MSDKPluginFriend.sendMessage(channel, msg, seqId, observerId);
            } else {
                MSDKLog.e(seqId, "unknown webview ipc message type " + type);
            }
        } catch (Exception e) {
            MSDKLog.e(seqId, "webview share to " + channel + " failed: " + e);
            try {
                // A ClassNotFoundException maps to IT.RET_NEED_PLUGIN and any other exception to
                // IT.RET_SYSTEM_ERROR. The method id is the share id for type 102 and the
                // send-message id for anything else.
                int code = e instanceof ClassNotFoundException ? IT.RET_NEED_PLUGIN : IT.RET_SYSTEM_ERROR;
                int method = type == MSG_SHARE ? MSDKMethodNameID.MSDK_FRIEND_SHARE : MSDKMethodNameID.MSDK_FRIEND_SEND_MESSAGE;
                // Failures of both share and send are answered through onShareCallback.
                EmbedWebViewManager.getInstance().onShareCallback(new MSDKRet(method, code).toJSONString());
            } catch (JSONException ignored) {
                // an MSDKRet always converts
            }
        }
    }
}
