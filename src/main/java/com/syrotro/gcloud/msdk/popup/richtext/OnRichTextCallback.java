/*
 * Receives the rich-text popup's outcome: positive button, negative button, or close.
 */
package com.syrotro.gcloud.msdk.popup.richtext;

public interface OnRichTextCallback {
    void onPositive();

    void onNegative();

    void onClose();
}
