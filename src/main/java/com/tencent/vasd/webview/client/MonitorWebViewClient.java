/*
 * Logs finished pages and load errors, and releases the network image block once a page finishes.
 * It also measures the time from building the client to the first resource request the WebView
 * asks about.
 */
package com.tencent.vasd.webview.client;

import android.os.SystemClock;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MonitorWebViewClient extends WebViewClient {
    private int mSceneID;
    /**
     * Captured at construction; this is the start point for the init cost log.
     */
    private long initStartTime = SystemClock.uptimeMillis();
    /**
     * Ensures only the first intercepted request logs the init cost.
     */
    private boolean first = true;

    private MonitorWebViewClient(){
    }

    public MonitorWebViewClient(int SceneID){
        mSceneID = SceneID;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        System.out.println("onPageFinished url="+url);

        // Lets images load once the page is done, undoing any block set before loading.
        view.getSettings().setBlockNetworkImage(false);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        System.out.println("onReceivedError for " + request.getUrl() + ", error="+ error);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (first) {
            long loadCalledTime = SystemClock.uptimeMillis();
            long costTime = loadCalledTime - initStartTime;
            System.out.println("init cost time: " + costTime);
            first = false;
        }
        // Defers to the default, so every request loads normally.
        return super.shouldInterceptRequest(view, request);
    }
}
