/*
 * The PxView subclass that the SDK creates on an activity.
 */
package com.syrotro.gcloud.msdk.pelronix.core.vm;

import android.app.Activity;

import com.pelronix.embedded.PxView;

/**
 * The PixUI view that MSDK shows on the game's activity.
 */
public class MSDKPxViewWrapper extends PxView {

    /**
     * Construction needs the activity the view will be shown on.
     */
    public MSDKPxViewWrapper(Activity activity) {
        super(activity);
    }
}
