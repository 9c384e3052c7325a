/*
 * Routes embedded WebView events through one replaceable static callback. By default it forwards
 * each event unchanged to a native method.
 */
package com.syrotro.gcloud.msdk.pelronix.base;

/**
 * Where the embedded WebView's events go: {@link #callback}, by default the game through the MSDK
 * native core.
 */
public class WebViewUtils {

    /** Receives the WebView events (an MSDKWebViewRet as JSON) for an observer. */
    public interface EmbedWebViewCallback {
        void embedwebviewCallback(int observerId, String retJson, String seqId);
    }

    /**
     * A native implementation for this method must be registered before the default callback runs.
     */
    private static native void nativeEmbedWebViewCallback(int observerId, String retJson, String seqId);

    /**
     * A public, mutable field: assigning another implementation sends all later events there
     * instead of to native.
     */
    public static EmbedWebViewCallback callback = new EmbedWebViewCallback() {
        @Override
        public void embedwebviewCallback(int observerId, String retJson, String seqId) {
            nativeEmbedWebViewCallback(observerId, retJson, seqId);
        }
    };
}
