// Stand-in for the QQ SDK (a share/sign-in service that can't be had here): share requests are
// logged and handed to the QQ app for a result; onActivityResultData turns that result into the
// listener's callback.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/** The app's handle on the QQ app. */
public class Tencent {

    /** Request code of the share requests (this stand-in's own). */
    public static final int REQUEST_SHARE = 0x5351;
    /** Package of the QQ app. */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    /** Result extras (this stand-in's own format): an error code (0 = done) and message. */
    public static final String EXTRA_ERROR_CODE = "qq_error_code";
    public static final String EXTRA_ERROR_MESSAGE = "qq_error_message";
    public static final String EXTRA_RESPONSE = "qq_response";

    private static boolean permissionGranted;

    private final String appId;
    private final String authorities;

    private Tencent(String appId, String authorities) {
        this.appId = appId;
        this.authorities = authorities;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId, authorities);
    }

    /**
     * Only shown in the log line here; the real SDK uses it as its privacy-consent switch.
     */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }

    /**
     * The listener is ignored here and is reached only through onActivityResultData, whereas the
     * real SDK calls back the listener given to the share call.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "shareToQQ", params);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "publishToQzone", params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "shareToQzone", params);
    }

    private void send(Activity activity, String action, Bundle params) {
        Log.i("Tencent", action + " app=" + appId + " authorities=" + authorities
                + " permissionGranted=" + permissionGranted + " " + params);
        Intent intent = new Intent(QQ_PACKAGE + "." + action);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        intent.putExtra("appId", appId);
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (RuntimeException e) {
            Log.w("Tencent", "no QQ app: " + e);
        }
    }

    /** Hands the QQ app's result to {@code listener}; false when it isn't a share result. */
    public boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE || listener == null) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
        } else if (data != null && data.getIntExtra(EXTRA_ERROR_CODE, 0) != 0) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, 0),
                    data.getStringExtra(EXTRA_ERROR_MESSAGE), null));
        } else {
            listener.onComplete(data == null ? null : data.getStringExtra(EXTRA_RESPONSE));
        }
        return true;
    }
}
