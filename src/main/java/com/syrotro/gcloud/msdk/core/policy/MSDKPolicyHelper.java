/*
 * Static helpers for the policy screens: getMetaDataInActivity serves the target-activity lookup,
 * and isFileExist checks app-private files.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;

public class MSDKPolicyHelper {

    /**
     * The activity's own meta-data. Never null: a missing block gives an empty Bundle.
     */
    public static Bundle getMetaDataInActivity(Context context) {
        Bundle bundle = null;
        try {
            // The cast requires an Activity; any other Context throws ClassCastException, and the
            // catch turns that into an empty Bundle.
            bundle = context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            MSDKPolicyLog.e("read meta-data failed: " + e.getMessage());
        }
        return bundle != null ? bundle : new Bundle();
    }

    /**
     * Whether the file of that name exists in the app's files directory.
     */
    public static boolean isFileExist(Context context, String name) {
        // Looks in getFilesDir only; a directory with that name also counts as existing.
        return new File(context.getFilesDir(), name).exists();
    }
}
