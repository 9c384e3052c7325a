/*
 * Collects a fixed snapshot of app and device facts in its constructor and keeps them in public
 * fields for readers elsewhere. Package data comes from the PackageManager, and CPU, memory and
 * storage from SystemInfo. The GPU strings come from a preferences file that this class only
 * reads. The static helpers query Wi-Fi band support, the primary ABI and storage on each call
 * instead of using the snapshot.
 */
package com.tencent.gcloud.gpm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.tencent.gcloud.gpm.gem.base.sys.SystemInfo;

/**
 * App and device facts read once at init: bundle, versions, model, CPU, memory, storage and the
 * GPU strings cached in "apm_cfg".
 */
public class DeviceInfoHelper {
    /**
     * Stays "NA" only when getPackageName itself throws; otherwise the name is set before the
     * package lookup can fail.
     */
    public String mBundleId = "NA";
    public String mAppDistVersion;
    public int mAppBuildVersion = 0;
    public String mBrand = Build.BRAND;
    public String mModel = Build.MODEL;
    public String mCpuName;
    public String mGfxRenderer;
    public String mGfxVersion;
    public String mGfxVendor;
    public int mOsSDKLevel = Build.VERSION.SDK_INT;
    public String mMaxCpuFreq;
    public int mCpuCore;
    public long mTotalMem;
    public long mTotalSpace;

    /**
     * defaultVersion stands for the app version when the package has no version name.
     */
    public DeviceInfoHelper(Context context, String defaultVersion) {
        // Set before the try, so a failed package lookup still leaves the given default rather
        // than null.
        mAppDistVersion = defaultVersion;
        try {
            mBundleId = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(mBundleId, 0);
            if (info.versionName != null) {
                mAppDistVersion = info.versionName;
            }
            // A failing lookup leaves this at 0.
            mAppBuildVersion = info.versionCode;
        } catch (Exception e) {
            GPMLogger.e("DeviceInfoHelper: " + e.getMessage());
        }
        // The "Hardware" entry of the CPU info is preferred when present; Build.HARDWARE is used
        // only when it is missing.
        String hardware = SystemInfo.getCpuInfo().get("Hardware");
        mCpuName = hardware != null ? hardware : Build.HARDWARE;
        mMaxCpuFreq = SystemInfo.getMaxCpuFreq();
        mCpuCore = SystemInfo.getNumberOfCores();
        mTotalMem = SystemInfo.getTotalMemory(context);
        mTotalSpace = SystemInfo.getTotalInternalStorage();
        SharedPreferences prefs = context.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        // Each GPU field falls back to "NA" when its key has never been written.
        mGfxVendor = prefs.getString("gpuvendor", "NA");
        mGfxRenderer = prefs.getString("gpurender", "NA");
        mGfxVersion = prefs.getString("gpuversion", "NA");
    }

    public static boolean isWifiEnable5GHz(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // is5GHzBandSupported reports what the hardware supports, not whether a 5 GHz network is
        // in use.
        return wm != null && wm.is5GHzBandSupported();
    }

    public static boolean isArch86() {
        String[] abis = Build.SUPPORTED_ABIS;
        // Only the first, preferred ABI counts, so a device that lists x86 after an ARM ABI
        // returns false.
        return abis != null && abis.length > 0 && abis[0].startsWith("x86");
    }

    /** Total and free internal storage, in MB. */
    public static Pair<Long, Long> getInternalFlashSz(Context context) {
        // Left is total and right is free, both read at call time rather than taken from the
        // snapshot.
        return new Pair<>(SystemInfo.getTotalInternalStorage(), SystemInfo.getFreeInternalStorage());
    }
}
