/*
 * Finds the application context and, from it, the class of this package's launcher activity. Both
 * answer null rather than throwing when there is no context or no match.
 */
package com.belmeno.mgpa.toolkit.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class AppUtil {

    /**
     * The application context, as the vendor module's AppUtil keeps it.
     */
    public static Context getAppContext() {
        return com.belmeno.mgpa.vendor.utils.AppUtil.getAppContext();
    }

    /**
     * The class of this package's MAIN/LAUNCHER activity, or null when there is none.
     */
    public static Class<?> getLauncherActivity() {
        Context context = getAppContext();
        if (context == null) {
            return null;
        }
        // The query is limited to this package, so another app's launcher is never picked up.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if (list == null || list.isEmpty()) {
            return null;
        }
        try {
            // When several launcher activities match, the first one the package manager lists
            // wins. A listed name that does not load as a class gives null.
            return Class.forName(list.get(0).activityInfo.name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
