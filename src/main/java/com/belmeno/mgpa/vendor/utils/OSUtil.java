/*
 * Answers device-identity questions. Brand and manufacturer are read once, from an injected
 * IVendorBridge.OSTool if one is set and otherwise from Build, then cached in volatile fields with
 * double-checked locking. The per-vendor predicates lowercase those cached values and compare them
 * with fixed names; several then fall back to a system property read through reflection on
 * android.os.SystemProperties. The cache fills on first read, so setProxy must run before any
 * getter or predicate for the proxy to have an effect.
 */
package com.belmeno.mgpa.vendor.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.belmeno.mgpa.vendor.IVendorBridge;

import java.lang.reflect.Method;

/**
 * 系统信息读取工具
 */
@SuppressWarnings("deprecation")
public class OSUtil {
    /**
     * Optional source for brand and manufacturer; it is consulted only while the matching cache
     * field is still null.
     */
    private static IVendorBridge.OSTool sOSTool;
    private volatile static String sCacheBrand;
    private volatile static String sCacheManufacturer;

    public static String getBrand() {
        // Double-checked lazy init: the outer check skips the lock after the first fill, and
        // volatile makes the written value visible to other threads. If the proxy returns null the
        // field stays null, and the next call asks again.
        if (sCacheBrand == null) {
            synchronized (OSUtil.class) {
                if (sCacheBrand == null) {
                    if (null != sOSTool) {
                        sCacheBrand = sOSTool.getBrand();
                    } else {
                        sCacheBrand = Build.BRAND;
                    }
                }
            }
        }
        return sCacheBrand;
    }

    /**
     * Same caching scheme as getBrand, but with its own field, so the two values load
     * independently.
     */
    public static String getManufacturer() {
        if (sCacheManufacturer == null) {
            synchronized (OSUtil.class) {
                if (sCacheManufacturer == null) {
                    if (null != sOSTool) {
                        sCacheManufacturer = sOSTool.getManufacturer();
                    } else {
                        sCacheManufacturer = Build.MANUFACTURER;
                    }
                }
            }
        }
        return sCacheManufacturer;
    }

    /**
     * Calls the hidden SystemProperties.get(String, String) through reflection. Any failure, such
     * as the class being absent, is logged at debug level and defValue is returned; defValue is
     * also returned when the call yields null.
     */
    public static String getSysProperty(String propName, String defValue) {
        String val = null;
        try {
            @SuppressLint("PrivateApi")
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", new Class<?>[]{String.class, String.class});
            // get is static, so the receiver passed to invoke is ignored.
            val = (String) method.invoke(clazz, new Object[]{propName, defValue});
        } catch (Exception e) {
            LogUtil.debug("get system property invoke error: %s", propName);
        }

        if (val == null) {
            val = defValue;
        }
        return val;
    }

    /**
     * The match is exact after lowercasing, tried on manufacturer and then brand; this check and
     * the other predicates without a property step return false when neither string matches.
     */
    public static boolean isASUS() {
        if (getManufacturer().toLowerCase().equals("asus")) {
            return true;
        } else if (getBrand().toLowerCase().equals("asus")) {
            return true;
        }
        return false;
    }


    /**
     * Detects the vendor by whether one particular package is installed: getPackageInfo throws
     * when the package is missing, which yields false. Any other exception, including one from a
     * null context, also yields false.
     */
    public static boolean isCoolpad(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            pm.getPackageInfo("com.coolpad.deviceidsupport", 0);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * True only when the property reads as non-empty; the empty default makes a missing property
     * or a failed lookup read as false.
     */
    public static boolean isFreemeOS() {
        return !TextUtils.isEmpty(getSysProperty("ro.build.freeme.label", ""));
    }

    /**
     * Tries two names against manufacturer, then against brand, and finally accepts a non-empty
     * vendor system property, so a device can match even when its Build strings differ.
     */
    public static boolean isHuawei() {
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("huawei") || manufacturer.equals("honor")) {
            return true;
        }

        String brand = getBrand().toLowerCase();
        if (brand.equals("huawei") || brand.equals("honor")) {
            return true;
        }

        return !TextUtils.isEmpty(getSysProperty("ro.build.version.emui", ""));
    }

    /**
     * Brand accepts one name more than manufacturer, and this check has no system-property
     * fallback.
     */
    public static boolean isLenovo() {
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("lenovo") || manufacturer.equals("motorola")) {
            return true;
        }

        String brand = getBrand().toLowerCase();
        return brand.equals("lenovo") || brand.equals("zuk") || brand.equals("motorola");
    }

    public static boolean isMeizu() {
        if (getManufacturer().toLowerCase().equals("meizu")) {
            return true;
        } else if (getBrand().toLowerCase().equals("meizu")) {
            return true;
        }
        return false;
    }


    public static boolean isNubia() {
        if (getManufacturer().toLowerCase().equals("nubia")) {
            return true;
        } else if (getBrand().toLowerCase().equals("nubia")) {
            return true;
        }
        return false;
    }


    /**
     * Three names are accepted for both manufacturer and brand before the property fallback.
     */
    public static boolean isOppo() {
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("oppo") || manufacturer.equals("realme") || manufacturer.equals("oneplus")) {
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("oppo") || brand.equals("realme") || brand.equals("oneplus")) {
            return true;
        }
        return !TextUtils.isEmpty(getSysProperty("ro.build.version.opporom", ""));
    }

    public static boolean isSamsung() {
        if (getManufacturer().toLowerCase().equals("samsung")) {
            return true;
        } else if (getBrand().toLowerCase().equals("samsung")) {
            return true;
        }
        return false;
    }

    public static boolean isVivo() {
        if (getManufacturer().toLowerCase().equals("vivo")) {
            return true;
        } else if (getBrand().toLowerCase().equals("vivo")) {
            return true;
        }
        return !TextUtils.isEmpty(getSysProperty("ro.vivo.os.version", ""));
    }

    /**
     * Brand accepts one name that manufacturer does not, before the property fallback.
     */
    public static boolean isXiaomi() {
        String manufacturer = getManufacturer().toLowerCase();
        if (manufacturer.equals("xiaomi") || manufacturer.equals("blackshark")) {
            return true;
        }
        String brand = getBrand().toLowerCase();
        if (brand.equals("xiaomi") || brand.equals("redmi") || brand.equals("blackshark")) {
            return true;
        }
        return !TextUtils.isEmpty(getSysProperty("ro.miui.ui.version.name", ""));
    }

    public static boolean isZTE() {
        if (getManufacturer().toLowerCase().equals("zte")) {
            return true;
        } else if (getBrand().toLowerCase().equals("zte")) {
            return true;
        }
        return false;
    }

    /**
     * Takes effect only for values not yet cached; once getBrand or getManufacturer has filled its
     * field, that value no longer comes from the new proxy.
     */
    public static void setProxy(IVendorBridge.OSTool sOSTool) {
        OSUtil.sOSTool = sOSTool;
    }
}
