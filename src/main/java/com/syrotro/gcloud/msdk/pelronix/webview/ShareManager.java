/*
 * Two static helpers with no shared state: one toasts a share result code, the other hands a URL
 * to whichever app handles ACTION_VIEW.
 */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

/**
 * Share helpers of the embedded WebView: the result toast and opening the page in a browser.
 */
public class ShareManager {

    public static void showToast(Context context, int retCode) {
        // Only IT.RET_SUCCESS gives "Shared"; any other code gives "Share failed: " followed by
        // IT.getRetMsg of that code.
        String text = retCode == IT.RET_SUCCESS ? "Shared" : "Share failed: " + IT.getRetMsg(retCode);
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void shareToBrowser(Activity activity, String url) {
        // Logs and returns when there is no activity or the url is empty. Only
        // ActivityNotFoundException is caught, which is raised when no app can view the URI.
        if (activity == null || IT.isEmpty(url)) {
            MSDKLog.e("", "share to browser: no activity or url");
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            MSDKLog.e("", "no browser for " + url);
        }
    }
}
