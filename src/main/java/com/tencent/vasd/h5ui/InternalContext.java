/*
 * Lazily created singleton holding one MutableContextWrapper. WebViews made from it keep the same
 * context object while its base is switched to whichever activity hosts them now.
 */
package com.tencent.vasd.h5ui;

import android.content.Context;
import android.content.MutableContextWrapper;

/**
 * The context the panel WebViews are made with: its base follows the activity that shows them
 * (the game activity or WebViewActivity).
 */
public class InternalContext {
    private static InternalContext mInstance;
    private MutableContextWrapper mutableContext;

    public static synchronized InternalContext getInstance() {
        if (mInstance == null) {
            mInstance = new InternalContext();
        }
        return mInstance;
    }

    public void setBaseContext(Context base) {
        // The first call creates the wrapper and later calls only swap its base; before any call,
        // getMutableContext returns null.
        if (mutableContext == null) {
            mutableContext = new MutableContextWrapper(base);
        } else {
            mutableContext.setBaseContext(base);
        }
    }

    public Context getMutableContext() {
        return mutableContext;
    }
}
