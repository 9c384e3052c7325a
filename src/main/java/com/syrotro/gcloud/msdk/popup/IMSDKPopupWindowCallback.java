/*
 * Single-method listener that MSDKPopupManager answers once for each popup shown, passing the
 * popup's scene as msg, or ERROR with a reason when nothing could show.
 */
package com.syrotro.gcloud.msdk.popup;

/**
 * Result of a popup: the user's choice, or ERROR with the reason when nothing could be shown.
 * Called on the main thread.
 */
public interface IMSDKPopupWindowCallback {

    void onComplete(Action action, String msg);

    enum Action {
        /** Nothing shown; msg tells why. */
        ERROR,
        /** The positive (confirm) button. */
        CONFIRM,
        /** The negative (cancel) button. */
        CANCEL,
        /** The close icon or the back key. */
        CLOSE
    }
}
