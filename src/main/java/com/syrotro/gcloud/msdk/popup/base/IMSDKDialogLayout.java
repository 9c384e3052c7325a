/*
 * View contract for popup content. MSDKPopupManager calls onResume before showing, then onDestroy
 * and removeFromParent on dismiss.
 */
package com.syrotro.gcloud.msdk.popup.base;

import android.view.View;

/**
 * The content of a popup dialog.
 */
public interface IMSDKDialogLayout {
    View getLayout();

    void removeFromParent();

    void onResume();

    void onPause();

    void onDestroy();
}
