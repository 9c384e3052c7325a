/*
 * Container that gives an installed listener first refusal on key events. When the scene allows
 * click-through, it ignores touches on itself so they reach what lies below.
 */
package com.tencent.vasd.h5ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.tencent.vasd.config.ScenesConfig;

/** The embedded panel: hands key events to a listener first, and lets clear areas click through. */
public class KeyEventRelativeLayout extends RelativeLayout {

    public interface DispatchKeyEventListener {
        boolean dispatchKeyEvent(KeyEvent event);
    }

    private DispatchKeyEventListener listener;
    private ScenesConfig sceneConfig;

    public KeyEventRelativeLayout(Context context) {
        super(context);
    }

    public void setDispatchKeyEventListener(DispatchKeyEventListener listener) {
        this.listener = listener;
    }

    public void setSceneConfig(ScenesConfig config) {
        this.sceneConfig = config;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A listener returning true consumes the event; false, or no listener, falls back to
        // normal dispatch to the children.
        if (listener != null && listener.dispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike the WebView, no per-touch flag is checked: any touch that reaches the layout
        // itself, past its children, falls through when click-through is on.
        if (sceneConfig != null && sceneConfig.data != null && sceneConfig.data.configure != null
                && sceneConfig.data.configure.enableClickingThrough) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
