/*
 * Collects device hardware facts into public static strings and decides whether the device is an
 * emulator. init fills the CPU, memory, storage and screen fields. It prefers values from a
 * DeviceInfoHelper when one is given and otherwise queries SystemInfo, and any field it does not
 * set keeps its "-1" or "0x0" default. isEmulator matches the Build identifiers below against
 * known emulator markers and caches the answer in sEmulatorFlag. When the matching succeeds, it
 * therefore runs only once per process.
 */
package com.tencent.gcloud.gpm.gem.base.sys;

import android.content.Context;
import android.os.Build;

import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

public final class Hardware {
    /**
     * Read once when the class loads; isEmulator matches against these copies.
     */
    public static final String MANUFACTURER = Build.MANUFACTURER;           //系统定制商
    public static final String FINGERPRINT = Build.FINGERPRINT;             //唯一编号
    public static final String BRAND = Build.BRAND;                         //品牌
    public static final String MODEL = Build.MODEL;                         //型号
    public static final String DEVICE = Build.DEVICE;                       //设备参数
    public static final String PRODUCT = Build.PRODUCT;                     //产品名称

    /**
     * 模拟器标志位
     * -1表示未检测
     * 0表示不是模拟器
     * 1表示是模拟器
     */
    private static final int DEFAULT_EMULATOR_FLAG = -1;
    private static final int FALSE_EMULATOR_FLAG = 0;
    private static final int TRUE_EMULATOR_FLAG = 1;
    private static int sEmulatorFlag = DEFAULT_EMULATOR_FLAG;

    public static String sScreenResolution = "0x0";     //屏幕分辩率
    public static String sMaxCpuFreq = "-1";            //CPU频率
    public static String sCpuModel = "-1";              //CPU型号
    public static String sCpuCoreNum = "-1";            //CPU核心数信息
    public static String sGpuModel = "-1";              //GPU信息
    public static String sTotalMem = "-1";              //内存信息
    public static String sTotalStorage = "-1";          //外存大小
    public static String sGpuRenderer = "-1";           //GPU Renderer信息
    public static String sGPuVersion = "-1";            //GPU Version信息
    public static String sGpuVendor = "-1";             //GPU Vendor信息



    public static void init(Context context, DeviceInfoHelper info) {
        // A null context leaves every field at its default.
        if (context == null) return;
        Context mAppContext = context.getApplicationContext();
        // Screen resolution comes from SystemInfo in both branches; only the other fields depend
        // on info.
        sScreenResolution = SystemInfo.getScreenResolution(mAppContext);
        if (info != null) {
            sMaxCpuFreq = String.valueOf(info.mMaxCpuFreq);
            sCpuModel = info.mCpuName;
            sCpuCoreNum = String.valueOf(info.mCpuCore);
            sTotalMem = String.valueOf(info.mTotalMem);
            sTotalStorage = String.valueOf(info.mTotalSpace);
            sGpuRenderer = info.mGfxRenderer;
            sGPuVersion = info.mGfxVersion;
            sGpuVendor = info.mGfxVendor;
        } else {
            // In this branch the GPU renderer, version and vendor fields are not set and stay
            // "-1".
            sMaxCpuFreq = SystemInfo.getMaxCpuFreq();
            sCpuModel = (String) SystemInfo.getCpuInfo().get("Hardware");
            sCpuCoreNum = String.valueOf(SystemInfo.getNumberOfCores());
            sTotalMem = String.valueOf(SystemInfo.getTotalMemory(mAppContext));
            sTotalStorage = String.valueOf(SystemInfo.getTotalExternalStorage(mAppContext));
        }
    }

    public static boolean isEmulator() {
        // Once a result is cached, later calls return it without checking again.
        if (DEFAULT_EMULATOR_FLAG != sEmulatorFlag) {
            return TRUE_EMULATOR_FLAG == sEmulatorFlag;
        }

        // If any check throws, for instance on a null Build value, the method returns false
        // without caching, so the next call runs the checks again.
        try {
            boolean res;
            // startsWith and contains are case-sensitive, except for the two fingerprint checks,
            // which lowercase first. For example, a fingerprint containing "Test-Keys" matches
            // through the lowercased check, while one starting with "Generic" does not match the
            // first test.
            if (FINGERPRINT.startsWith("generic")
                    || FINGERPRINT.toLowerCase().contains("vbox")
                    || FINGERPRINT.toLowerCase().contains("test-keys")
                    || MODEL.contains("google_sdk")
                    || MODEL.contains("Emulator")
                    || MODEL.contains("Android SDK built for x86")
                    || MANUFACTURER.contains("Genymotion")
                    || (BRAND.startsWith("generic") && DEVICE.startsWith("generic"))
                    || "google_sdk".equals(PRODUCT)
                    || "x86_64".equals(DEVICE)
                    || "sdk_gphone_x86".equals(PRODUCT)) {
                res = true;
            } else {
                res = false;
            }

            sEmulatorFlag = res ? TRUE_EMULATOR_FLAG : FALSE_EMULATOR_FLAG;
            GPMLogger.d("res:" + res +
                    ", FINGERPRINT:" + FINGERPRINT +
                    ", MODEL:" + MODEL +
                    ", MANUFACTURER:" + MANUFACTURER +
                    ", BRAND:" + BRAND +
                    ", DEVICE:" + DEVICE +
                    ", PRODUCT:" + PRODUCT);
            return res;
        } catch (Exception e) {
        }

        //遇到异常直接判为不是模拟器
        return false;
    }
}
