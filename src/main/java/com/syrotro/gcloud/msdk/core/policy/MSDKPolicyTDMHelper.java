/*
 * Wraps reflective calls into an optional MinoMex reporting library and a sensitive-info toggle
 * class, with a shared static flag deciding whether each call proceeds. init reads manifest
 * meta-data into that flag, then initializes the library singleton and turns reporting on only if
 * initialization succeeded. enableDeviceInfo, enableReport and reportEvent each fetch the
 * singleton again through getTDMInstance and return early while the flag is set. Any failed lookup
 * in getTDMInstance sets the flag, so later calls stop until initTDM rereads the meta-data.
 * getEventMap builds the single-entry map that callers pass to reportEvent.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Reaches MinoMex only by reflection, so the app still runs when that library is absent. Every
 * call swallows and logs its own failures.
 */
public class MSDKPolicyTDMHelper {

    /**
     * Meta-data key read by initTDM; a true value skips library initialization and makes the
     * report calls return early.
     */
    private static final String MSDK_POLICY_TDM_REPORT_DISABLE = "MSDK_POLICY_TDM_REPORT_DISABLE";

    // setCouldCollectSensitiveInfo
    private static final String MSDK_SENSITIVE_CLASS_PIX = "com.syrotro.gcloud.msdk.pelronix.core.sensitive.MSDKSensitive";
    /**
     * Set true when the native library or the MinoMex class cannot be reached. initTDM
     * overwrites it from the manifest meta-data.
     */
    private static boolean tdmReportDisabled;

    private static final String TDM_CLASS_NAME = "com.minomex.tdm.MinoMex";
    /**
     * Passed as the first argument of every reportEvent invocation.
     */
    private static final int TDM_SRC_ID = 2003;
    private static final String MSDK_POLICY_ACTIVITY_EVENT = "MSDK_POLICY_ACTIVITY_EVENT";

    /**
     * activity event key in event map
     */
    private static final String MSDK_POLICY_ACTIVITY_EVENT_KEY = "action";

    static {
        // TDM 的so 需要加载，否则直接报错，增加兼容代码，当tdm 库加载不到的时候，直接运行之后的代码，不能影响功能的正常运行
        try {
            // A missing native library raises UnsatisfiedLinkError, an Error rather than an
            // Exception, which is why Throwable is caught here.
            System.loadLibrary("MinoMex");
        } catch (Throwable th) {
            Log.w("MSDKPolicy", "load TDM failed : " + th.getMessage());
            tdmReportDisabled = true;
        }
    }

    /**
     * enable collect user device information
     *
     * @param enable Boolean
     */
    public static void enableDeviceInfo(boolean enable) {
        // 优先使用新插件内的 v3 接口
        try {
            MSDKPolicyLog.i("enable device info : " + enable);
            // The toggle runs before the flag check, so it is applied even when MinoMex reporting
            // is disabled; the target method is static, hence the null receiver.
            Class<?> clazz = Class.forName(MSDK_SENSITIVE_CLASS_PIX);
            Method setCouldCollectSensitiveInfo = clazz.getMethod("setCouldCollectSensitiveInfo", boolean.class);
            setCouldCollectSensitiveInfo.invoke(null, enable);
        } catch (Exception e) {
            MSDKPolicyLog.i("enable v3 device info failed : " + e.getMessage());
            // ignore
        }

        if (tdmReportDisabled) {
            return;
        }

        MSDKPolicyLog.i("enableDeviceInfo start with " + enable);
        Class<?> clazz;
        try {
            // The singleton is looked up on every call rather than cached; a null result only logs
            // and leaves the call without effect.
            Object tdm = getTDMInstance();
            if (tdm != null) {
                clazz = tdm.getClass();
                Method enableDeviceInfo = clazz.getMethod("enableDeviceInfo", boolean.class);
                enableDeviceInfo.invoke(tdm, enable);
            } else {
                MSDKPolicyLog.d(" tdm is null");
            }
        } catch (Exception e) {
            // InvocationTargetException usually carries a null message of its own, so a fixed text
            // stands in for it.
            MSDKPolicyLog.w(e.getMessage() == null ?
                    "failed with invocation of enableDeviceInfo" : e.getMessage());
        }
    }

    /**
     * enable tdm report
     *
     * @param enable boolean
     */
    public static void enableReport(boolean enable) {
        if (tdmReportDisabled) {
            return;
        }
        MSDKPolicyLog.i("enableReport start with " + enable);
        Class<?> clazz;
        try {
            Object tdm = getTDMInstance();
            if (tdm != null) {
                clazz = tdm.getClass();
                Method enableReport = clazz.getMethod("enableReport", boolean.class);
                enableReport.invoke(tdm, enable);
            } else {
                MSDKPolicyLog.d("tdm is null");
            }
        } catch (Exception e) {
            MSDKPolicyLog.w(e.getMessage() == null ?
                    "failed with invocation of enableReport" : e.getMessage());
        }
    }

    /**
     * get event map
     *
     * @param action String
     */
    public static Map<String, String> getEventMap(final String action) {
        // A new map is built per call; for example getEventMap("showPolicyDialog") yields
        // {action=showPolicyDialog}.
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put(MSDK_POLICY_ACTIVITY_EVENT_KEY, action);
        return eventMap;
    }

    private static Object getTDMInstance() {
        Class<?> clazz;
        Object tdm = null;
        try {
            clazz = Class.forName(TDM_CLASS_NAME);
            Method getInstance = clazz.getMethod("getInstance");
            tdm = getInstance.invoke(null);
        } catch (Exception e) {
            MSDKPolicyLog.w("get TDM failed : " + e.getMessage());
            // Setting the flag makes the enable and report methods return before repeating a
            // lookup that already failed.
            tdmReportDisabled = true;
        }
        return tdm;
    }

    /**
     * init
     *
     * @param context Context
     */
    public static void init(Context context) {
        // Reporting is switched on only when initTDM returned true, meaning initialize was invoked
        // without throwing.
        if (initTDM(context)) {
            enableReport(true);
        }
    }

    private static boolean initTDM(Context context) {
        // Bundle.getBoolean returns false for an absent key, so reporting stays enabled unless the
        // meta-data sets it to true.
        Bundle bundle = MSDKPolicyHelper.getMetaDataInActivity(context);
        tdmReportDisabled = bundle.getBoolean(MSDK_POLICY_TDM_REPORT_DISABLE);
        MSDKPolicyLog.d("MSDK_POLICY_TDM_REPORT_DISABLE : " +
                bundle.getBoolean(MSDK_POLICY_TDM_REPORT_DISABLE));

        // report disabled , no need to init tdm
        if (tdmReportDisabled) {
            return false;
        }
        MSDKPolicyLog.i("initTDM start");
        Class<?> clazz;
        try {
            Object tdm = getTDMInstance();
            if (tdm != null) {
                clazz = tdm.getClass();
                Method initialize = clazz.getMethod("initialize");
                initialize.invoke(tdm);
                return true;
            } else {
                MSDKPolicyLog.d(" tdm is null");
            }

        } catch (Exception e) {
            MSDKPolicyLog.w(e.getMessage() == null ?
                    "failed with invocation of initialize" : e.getMessage());
        }
        return false;
    }

    /**
     * reportEvent to tdm
     *
     * @param eventMap Map
     */
    public static void reportEvent(Map<String, String> eventMap) {
        if (tdmReportDisabled) {
            return;
        }
        // eventMap must be non-null, since toString runs here outside the try block.
        MSDKPolicyLog.i("reportEvent start with srcID: "
                + TDM_SRC_ID + " evenInfo: " + eventMap.toString());
        Class<?> clazz;
        try {
            Object tdm = getTDMInstance();
            if (tdm != null) {
                clazz = tdm.getClass();
                // The lookup needs the exact parameter types (int, String, Map); the boxed
                // TDM_SRC_ID is unboxed by invoke to match int.
                Method reportEvent = clazz.getMethod("reportEvent", int.class,
                        String.class, Map.class);
                reportEvent.invoke(tdm, TDM_SRC_ID, MSDK_POLICY_ACTIVITY_EVENT, eventMap);
            } else {
                MSDKPolicyLog.d("tdm is null");
            }
        } catch (Exception e) {
            MSDKPolicyLog.w(e.getMessage() == null ?
                    "failed with invocation of reportEvent" : e.getMessage());
        }
    }
}
