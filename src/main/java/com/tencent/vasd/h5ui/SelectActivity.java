/*
 * Shows a file chooser on behalf of a web page and hands the result back through static state in
 * Scene. onCreate starts Scene.uploadIntent for a result. The returned URI, or null, goes to the
 * pending Scene.uploadMessage callback, which is then cleared so it is answered only once. The
 * activity closes itself shortly afterwards.
 */
package com.tencent.vasd.h5ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.vasd.sdk.R;

public class SelectActivity extends Activity {
    private static final int FILECHOOSER_RESULTCODE = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == Scene.uploadMessage) return;
            // Null when the user cancelled or no data came back; only a single URI is ever passed
            // on.
            String dataStr = data == null || resultCode != RESULT_OK ? null : data.getDataString();
            Uri[] uris = null;
            if (dataStr != null){
                uris = new Uri[]{Uri.parse(dataStr)};
            }
            Scene.uploadMessage.onReceiveValue(uris);
            // Clearing the callback keeps it from being invoked twice and lets the next chooser
            // request install a new one.
            Scene.uploadMessage = null;
        }
        // Posted for every result, whatever the request code, so the activity always backs out
        // about 100 ms after the chooser returns.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        }, 100);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        try {
            startActivityForResult(Scene.uploadIntent,FILECHOOSER_RESULTCODE);
        } catch (ActivityNotFoundException e) {
            // No app can handle the chooser intent: answer null so the page is not left waiting,
            // then close.
            Scene.uploadMessage.onReceiveValue(null);
            Scene.uploadMessage = null;
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("WebViewActivity onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
