/*
 * WebView that refuses JS once released. For scenes with click-through enabled, it declines
 * touches that land where the page is clear. passed is set from outside for each touch, and
 * onTouchEvent reads it together with the scene config.
 */
package com.tencent.vasd.h5ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.vasd.config.ScenesConfig;

/** The panel's WebView: runs JS, lets touches through where the page is clear, can be released. */
public class ExtendWebView extends WebView {
    /** Set while a touch falls on a clear pixel of a click-through panel. */
    public boolean passed = false;
    private boolean released = false;
    private ScenesConfig sceneConfig;

    public ExtendWebView(Context context) {
        super(context);
    }

    public void setSceneConfig(ScenesConfig config) {
        this.sceneConfig = config;
    }

    /** Runs JS: a "javascript:" url through loadUrl, other code through evaluateJavascript. */
    public void runJs(String js) {
        // Once released, or for null code, nothing runs.
        if (released || js == null) {
            return;
        }
        // For example, "javascript:cb(1)" is loaded as a url, while "cb(1)" is evaluated with no
        // result callback.
        if (js.startsWith("javascript:")) {
            loadUrl(js);
        } else {
            evaluateJavascript(js, null);
        }
    }

    /** Takes the view off the screen; it is not used again. */
    public void release() {
        released = true;
        // Removing it from its parent takes it out of the layout; the WebView itself is not
        // destroyed here.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public boolean isReleased() {
        return released;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch reach the views beneath. Every link of the config chain
        // is null-checked, so a missing config keeps normal touch handling.
        if (passed && sceneConfig != null && sceneConfig.data != null && sceneConfig.data.configure != null
                && sceneConfig.data.configure.enableClickingThrough) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
