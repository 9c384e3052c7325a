/*
 * Reads one manifest meta-data entry of this package through PackageManager with GET_META_DATA.
 * Any failure, including a missing package entry, falls through to the empty result.
 */
package com.tencent.gcloud.gpm.gem.base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppInfoHelper {
    private AppInfoHelper() {
    }

    /** The app's channel from its manifest meta-data "CHANNEL_ID"; "" when it has none. */
    public static String getTdmChannelId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL_ID") != null) {
                // String.valueOf also covers values that are not strings: a numeric entry stored
                // as an Integer comes back as its digits.
                return String.valueOf(info.metaData.get("CHANNEL_ID"));
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
