/*
 * Completion listener for checking a set of popup configs: onSucc carries nothing, while onFail
 * carries the configs that failed.
 */
package com.syrotro.gcloud.msdk.popup.config;

import java.util.ArrayList;

public interface ICheckPopupConfigCallback {
    void onSucc();

    /** failedConfigs: those whose content is missing or unreadable (null when the set is unusable). */
    void onFail(ArrayList<MSDKPopupConfig> failedConfigs);
}
