/*
 * Answers which device maker or ROM the app is running on. Manufacturer and brand are read once,
 * from the optional proxy set by setProxy or otherwise from Build, and kept in volatile cache
 * fields. Each vendor check compares the lowercased values against fixed names, and some also fall
 * back to a vendor-specific system property read by reflection. Because the cache fills on first
 * use, a proxy set after the first vendor check does not change the cached values.
 */
package com.belmeno.mgpa.deviceid.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.IDeviceIDGetter;

import java.lang.reflect.Method;

public class OSUtil {

    /**
     * Filled lazily by getManufacturer and getBrand; volatile so the double-checked locking there
     * publishes the value to other threads.
     */
    private static volatile String sCacheManufacturer;
    private static volatile String sCacheBrand;

    private static IDeviceIDGetter.OSTool sOSTool;

    public static void setProxy(IDeviceIDGetter.OSTool proxy) {
        sOSTool = proxy;
    }

    /**
     * Returns true when the package manager knows pkgName; any exception, such as the package not
     * being installed, gives false after a debug log.
     */
    public static boolean checkAppExsits(Context context, String pkgName) {
        try {
            PackageInfo pkg = context.getPackageManager().getPackageInfo(pkgName, 0);
            if (pkg != null)
                return true;
        } catch (Exception e) {
            LogUtil.debug("check app exsit exception! app: " + pkgName);
        }

        return false;
    }

    private static String getBrand() {
        if (sCacheBrand == null) {
            // The second null check inside the lock keeps two threads that both saw null from each
            // querying the source.
            synchronized (OSUtil.class) {
                if (sCacheBrand == null) {
                    // If the source returns null, the cache stays null and the next call queries
                    // it again.
                    sCacheBrand = sOSTool != null ? sOSTool.getBrand() : Build.BRAND;
                }
            }
        }

        return sCacheBrand;
    }

    private static String getManufacturer() {
        if (sCacheManufacturer == null) {
            synchronized (OSUtil.class) {
                if (sCacheManufacturer == null) {
                    sCacheManufacturer = sOSTool != null ? sOSTool.getManufacturer() : Build.MANUFACTURER;
                }
            }
        }

        return sCacheManufacturer;
    }

    /**
     * Calls the hidden SystemProperties.get(String, String) by reflection; on any failure or a
     * null result defVal is returned, so getSysProperty("ro.vivo.os.version", "") gives "" when
     * the property is unset.
     */
    public static String getSysProperty(String key, String defVal) {
        String ret = null;
        try {
            Class clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class, String.class);
            // get is static, so Method.invoke ignores its first argument and passing clz has no
            // effect.
            ret = (String) method.invoke(clz, key, defVal);
        } catch (Exception e) {
            LogUtil.debug("get system property invoke error: %s", key);
        }

        return ret != null ? ret : defVal;
    }

    public static boolean isASUS() {
        // A match on either the manufacturer or the brand is enough.
        if(getManufacturer().toLowerCase().equals("asus")) return true;
        if(getBrand().toLowerCase().equals("asus")) return true;
        return false;
    }

    /**
     * Detected by the presence of a package rather than by Build fields; any failure of
     * getPackageInfo means false.
     */
    public static boolean isCoolpad(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.coolpad.deviceidsupport", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isFreemeOS() {
        // Recognised only by a non-empty build label property.
        return !TextUtils.isEmpty(getSysProperty("ro.build.freeme.label", ""));
    }

    public static boolean isHonor() {
        if(getManufacturer().toLowerCase().equals("honor")) return true;
        if(getBrand().toLowerCase().equals("honor")) return true;
        return false;
    }

    /**
     * Honor also counts as Huawei here, so isHuawei is true wherever isHonor is; the EMUI version
     * property catches devices whose Build strings name neither.
     */
    public static boolean isHuawei() {
        String lower = getManufacturer().toLowerCase();
        if (lower.equals("huawei") || lower.equals("honor"))
            return true;

        lower = getBrand().toLowerCase();
        if (lower.equals("huawei") || lower.equals("honor"))
            return true;

        return !TextUtils.isEmpty(getSysProperty("ro.build.version.emui", ""));
    }

    /**
     * The brand check also accepts zuk, which the manufacturer check does not; there is no
     * property fallback.
     */
    public static boolean isLenovo() {
        String lower = getManufacturer().toLowerCase();
        if (lower.equals("lenovo") || lower.equals("motorola"))
            return true;

        lower = getBrand().toLowerCase();
        if (lower.equals("lenovo") || lower.equals("zuk") || lower.equals("motorola"))
            return true;

        return false;
    }

    public static boolean isMeizu() {
        if(getManufacturer().toLowerCase().equals("meizu")) return true;
        if(getBrand().toLowerCase().equals("meizu")) return true;
        return false;
    }

    public static boolean isNubia() {
        if(getManufacturer().toLowerCase().equals("nubia")) return true;
        if(getBrand().toLowerCase().equals("nubia")) return true;
        return false;
    }

    /**
     * Realme and OnePlus are grouped with Oppo, and devices with other names still match when the
     * opporom version property is set.
     */
    public static boolean isOppo() {
        String lower = getManufacturer().toLowerCase();
        if (lower.equals("oppo") || lower.equals("realme") || lower.equals("oneplus"))
            return true;

        lower = getBrand().toLowerCase();
        if (lower.equals("oppo")  || lower.equals("realme") || lower.equals("oneplus"))
            return true;

        return !TextUtils.isEmpty(getSysProperty("ro.build.version.opporom", ""));
    }

    public static boolean isSamsung() {
        if(getManufacturer().toLowerCase().equals("samsung")) return true;
        if(getBrand().toLowerCase().equals("samsung")) return true;
        return false;
    }

    public static boolean isVivo() {
        if(getManufacturer().toLowerCase().equals("vivo")) return true;
        if(getBrand().toLowerCase().equals("vivo")) return true;

        return !TextUtils.isEmpty(getSysProperty("ro.vivo.os.version", ""));
    }

    /**
     * The brand check also accepts redmi; a non-empty MIUI version name property counts as well.
     */
    public static boolean isXiaomi() {
        String lower = getManufacturer().toLowerCase();
        if (lower.equals("xiaomi") || lower.equals("blackshark"))
            return true;

        lower = getBrand().toLowerCase();
        if (lower.equals("xiaomi") || lower.equals("redmi") || lower.equals("blackshark"))
            return true;

        return !TextUtils.isEmpty(getSysProperty("ro.miui.ui.version.name", ""));
    }

    public static boolean isZTE() {
        if(getManufacturer().toLowerCase().equals("zte")) return true;
        if(getBrand().toLowerCase().equals("zte")) return true;
        return false;
    }
}
