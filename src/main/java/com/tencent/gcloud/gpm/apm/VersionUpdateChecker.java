/*
 * Decides whether the app version differs from the one saved in the private SharedPreferences file
 * "apm_cfg", and saves the current version each time it reports a change. The version string is
 * the distribution version with the build number appended.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

public class VersionUpdateChecker {
    private String mAppVersion;
    private Context mContext;

    public VersionUpdateChecker(Context context, DeviceInfoHelper dih) {
        mContext = context;
        // Plain concatenation: "1.2" and build 34 give "1.234".
        mAppVersion = dih.mAppDistVersion + String.valueOf(dih.mAppBuildVersion);
    }

    /**
     * commit() writes synchronously, so the new version is stored before isVersionUpdated returns.
     */
    private void flushBundle() {
        SharedPreferences cfg = mContext.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        if (cfg != null) {
            final SharedPreferences.Editor editor = cfg.edit();
            if (editor == null)
                return;
            editor.putString("APP_VERSION", mAppVersion);
            editor.commit();
            GPMLogger.d("WriteVersionInfo");
        } else {
            GPMLogger.e("WriteVersionInfo error");
        }
    }

    private String getBundleCached() {
        SharedPreferences cfg = mContext.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        if (cfg != null)
            return cfg.getString("APP_VERSION", "N/A");
        else
            return "N/A";
    }

    /**
     * A missing saved value ("N/A") counts as an update, so the first run returns true; a null
     * context returns false and writes nothing.
     */
    public boolean isVersionUpdated() {
        boolean ret = false;
        if (mContext == null)
            return ret;
        String cachedVersion = getBundleCached();
        if (cachedVersion.equals("N/A")) {
            flushBundle();
            ret = true;
        } else if (!mAppVersion.equals(cachedVersion)) {
            flushBundle();
            ret = true;
        }
        return ret;
    }
}
