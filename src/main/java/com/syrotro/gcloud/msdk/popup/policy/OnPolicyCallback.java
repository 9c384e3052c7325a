/*
 * Receives the user's answer to a policy popup: confirm or cancel.
 */
package com.syrotro.gcloud.msdk.popup.policy;

public interface OnPolicyCallback {
    void onConfirm();

    void onCancel();
}
