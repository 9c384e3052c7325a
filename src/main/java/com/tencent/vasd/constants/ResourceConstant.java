/*
 * Fixed strings for the platform, default language, cache keys, a log tag and an H5 UI message
 * prefix, plus ResultInfo, which pairs result codes with messages.
 */
package com.tencent.vasd.constants;

public class ResourceConstant {

    public static final String platform = "Android";
    public static final String LANGUAGE = "EN";
    public static final String serialNumber = "";

    public static final String CLEARCACHE = "clear_cache";
    public static final String CACHEFILE = "cache_files";

    public static final String TAG = "FastWebView";

    public static final String H5UIMessagePrefix = "$H5UICall";

    /**
     * Each constant carries a fixed code and message: OK is 0, Fail is -1, and NORENDER is 1003
     * with "scene is not active".
     */
    public enum ResultInfo {
        OK(0, "OK"),
        Fail(-1, "Fail"),
        NORENDER(1003, "scene is not active");
        
        private final int code;
        private final String message;

        private ResultInfo(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return this.code;
        }

        public String getMessage() {
            return this.message;
        }
    }
}
