/*
 * Static native methods store, check, remove and fetch string values by string key on the C++
 * side, and Key holds the key names used with them.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

/**
 * Java层访问C++的存储接口
 */
public class MSDKWare {
    //native接口
    public static native boolean set(String key, String value);

    public static native boolean contain(String key);

    public static native boolean remove(String key);

    public static native String get(String key);


    //存储的key
    public interface Key {
        /**
         * Interface fields are implicitly public static final, so these three are constants even
         * without the final keyword.
         */
        public static String KEY_SENSITIVE_COULD_COLLECT = "sensitive_could_collect";
        public static String KEY_SENSITIVE_COLLECT_CACHE = "sensitive_collect_cache";
        public static String KEY_SENSITIVE_JSON_INFO = "sensitive_json_info";

        public final static String KEY_CURRENT_WAKEUP_RET = "current_wakeup_ret";
        public final static String KEY_CURRENT_LOGIN_RET = "current_login_ret";
        public final static String KEY_CURRENT_CONNECT_RET = "current_connect_ret";
        public final static String KEY_LOGIN_RET_CACHE = "login_ret_cache";
    }
}
