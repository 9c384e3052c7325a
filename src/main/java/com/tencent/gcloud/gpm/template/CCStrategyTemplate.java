/*
 * Base for a module's feature-switch strategy. Subclasses decide whether the module and each named
 * feature are enabled, while the shared getters read typed settings from the native CC service.
 * The FEATURE_ constants are string keys for those switches. Every getter is final and passes the
 * key and default straight to the matching GPMNativeHelper call, so subclasses cannot change how
 * settings are fetched.
 */
package com.tencent.gcloud.gpm.template;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

public abstract class CCStrategyTemplate {

    /**
     * The key is the string value, not the constant name. FEATURE_CHECK_DECLS_BY_STRING and
     * FEATURE_EXIT_INFO keep the FEATURE_ prefix inside their value, so editing a value changes
     * the key that callers pass.
     */
    public final static String      FEATURE_INIT = "INIT";
    public final static String      FEATURE_LIFECYCLE = "LIFECYCLE";
    public final static String      FEATURE_MARK_LEVEL_LOAD = "MARK_LEVEL_LOAD";
    public final static String      FEATURE_MARK_LEVEL_LOAD_COMPLETED = "MARK_LEVEL_LOAD_COMPLETED";
    public final static String      FEATURE_MARK_LEVEL_FIN = "MARK_LEVEL_FIN";
    public final static String      FEATURE_QUALCOMM_GFX = "QUALCOMM_GFX";
    public final static String      FEATURE_SET_VERSION_IDEN = "SET_VERSION_IDEN";
    public final static String      FEATURE_SET_OPENID = "SET_OPENID";
    public final static String      FEATURE_LOCAL_SETTLE = "LOCAL_SETTLE";
    public final static String      FEATURE_POST_VALUE_XX = "POST_VALUE_XX";
    public final static String      FEATURE_SAVE_FPS = "SAVE_FPS";
    public final static String      FEATURE_POST_FRAME = "POST_FRAME";
    public final static String      FEATURE_DISPLAY_LISTENER = "DISPLAY_LISTENER";
    public final static String      FEATURE_TAG_FUNC = "TAG_FUNC"; //GPM业务打标总开关
    public final static String      FEATURE_POST_EVENT = "POST_EVENT"; // GPM业务事件打点总开关
    public final static String      FEATURE_EXT_TAG_FUNC = "EXT_TAG_FUNC";
    public final static String      FEATURE_TRACE_THREAD = "TRACE_THREAD";
    public final static String      FEATURE_DEF_DCLS = "DEF_DCLS";
    public final static String      FEATURE_POST_TRACK_STATE = "POST_TRACK_STATE";
    public final static String      FEATURE_PROCESS_ALIVE_MONITOR = "PROCESS_ALIVE_MONITOR";
    public final static String      FEATURE_ENABLED_DEBUG_MODE = "ENABLED_DEBUG_MODE";
    public final static String      FEATURE_POST_STEP_EVENT = "POST_STEP_EVENT";
    public final static String      FEATURE_POST_NETWORK_LATENCY = "POST_NETWORK_LATENCY";
    public final static String      FEATURE_SET_SERVERINFO = "SET_SERVERINFO";
    public final static String      FEATURE_SET_QUALITY = "SET_QUALITY";
    public final static String      FEATURE_CHECK_DECLS_BY_QCC = "CHECK_DECLS_BY_QCC";
    public final static String      FEATURE_CHECK_DECLS_BY_QCC_SYNC = "CHECK_DECLS_BY_QCC_SYNC";
    public final static String      FEATURE_CHECK_DECLS_BY_STRING = "FEATURE_CHECK_DECLS_BY_STRING";
    public final static String      FEATURE_DETECH_IN_TIMEOUT = "DETECH_IN_TIMEOUT";
    public final static String      FEATURE_BOARDCAST_RECEIVER = "BOARDCAST_RECEIVER";
    public final static String      FEATURE_X86_OPEN_COLLECT = "X86_OPEN_COLLECT";
    public final static String      FEATURE_BATTERY_ENERGY = "BATTERY_ENERGY";
    public final static String      FEATURE_BATTERY_SAVE_MODE = "BATTERY_SAVE_MODE";
    public final static String      FEATURE_EXIT_INFO = "FEATURE_EXIT_INFO";
    public final static String      FEATURE_THERMAL_STATUS_CHANGE = "THERMAL_STATUS_CHANGE";
    public final static String      FEATURE_LAUNCHMSG = "LAUNCH_MSG";
    public final static String      FEATURE_LOW_MEM_STATE_REPORT = "LOW_MEM_STATE_REPORT";

    public final static String      FEATURE_EXTERNAL_FLASH = "EXTERNAL_FLASH";

    /**
     * Module-wide switch, separate from the per-feature check below.
     */
    public abstract boolean checkModuleEnabled();

    /**
     * Keys are feature strings such as the constants above; how each one is resolved is up to the
     * subclass.
     */
    public abstract boolean isFeatureEnabled(String key);

    public final String getString(String key, String junk, String defaultValue) {
        // junk is not passed on to the CC service
        return GPMNativeHelper.getStringByCCService(key, defaultValue);
    }

    /**
     * Each typed getter returns whatever the native CC lookup returns for the key, with
     * defaultValue handed to it unchanged.
     */
    public final boolean getBool(String key, boolean defaultValue) {
        return GPMNativeHelper.getBoolByCCService(key, defaultValue);
    }

    public final int getInt(String key, int defaultValue) {
        return GPMNativeHelper.getIntByCCService(key, defaultValue);
    }

    public final long getLong(String key, long defaultValue) {
        return GPMNativeHelper.getLongByCCService(key, defaultValue);
    }

    public final double getDouble(String key, double defaultValue) {
        return GPMNativeHelper.getDoubleByCCService(key, defaultValue);
    }
}
