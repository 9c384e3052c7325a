/*
 * Routes SDK log messages to a native logger once the C++ side reports ready, and to MSDKPIXLogger
 * before that. d and i print only when debug is on and logging is not closed, while w and e print
 * whenever logging is not closed. The setters store flags in Java and push them to native code
 * only if C++ is ready at that moment. A flag set earlier therefore reaches native code only
 * through a later call.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import com.syrotro.gcloud.msdk.pelronix.core.log.MSDKPIXLogger;

public class MSDKLog {
    private static final String TAG = "MSDKPIX";

    public final static int DEBUG_LEVEL = 1;

    public final static int INFO_LEVEL = 2;

    public final static int WARN_LEVEL = 3;

    public final static int ERROR_LEVEL = 4;
    public final static int NONE_LEVEL = 5;

    static int level = ERROR_LEVEL;


    static Boolean isDebug;
    static Boolean isCloseLog;

    static {
        // Both flags start false, so by default only w and e print.
        isDebug = isCloseLog = false;
    }

    private static native void nativeXLog(int priority, String tag, String filename, int line, String functionName, String logMessage);

    private static native void nativeSetGameID(int gameId);

    private static native void nativeSetIsDebug(boolean isDebug);

    private static native void nativeUseXLog(boolean isUseXLog);

    private static native void nativeSetIsCloseLog(boolean isClose);

    public static boolean getIsCloseLog() {
        return isCloseLog;
    }

    public static boolean getIsDebug() {
        return isDebug;
    }

    public static void d(String desc, String msg) {
        if (!(getIsCloseLog()) && getIsDebug()) {
            if (com.syrotro.gcloud.msdk.pelronix.core.NDKHelper.isCppReady()) {
                nativeXLog(DEBUG_LEVEL, desc, msg); //如果C++侧初始化完成即走C++打印日志
            } else {
                MSDKPIXLogger.d(desc, msg); //如果C++侧未初始化完成即走Java打印日志
            }
        }
    }

    public static void e(String desc, String msg) {
        if (!getIsCloseLog()) {
            if (com.syrotro.gcloud.msdk.pelronix.core.NDKHelper.isCppReady()) {
                nativeXLog(ERROR_LEVEL, desc, msg);
            } else {
                MSDKPIXLogger.e(desc, msg);
            }
        }
    }

    public static void i(String desc, String msg) {
        if (!(getIsCloseLog()) && getIsDebug()) {
            if (com.syrotro.gcloud.msdk.pelronix.core.NDKHelper.isCppReady()) {
                nativeXLog(INFO_LEVEL, desc, msg);
            } else {
                MSDKPIXLogger.i(desc, msg);
            }
        }
    }

    public static void w(String desc, String msg) {
        if (!getIsCloseLog()) {
            if (com.syrotro.gcloud.msdk.pelronix.core.NDKHelper.isCppReady()) {
                nativeXLog(WARN_LEVEL, desc, msg);
            } else {
                MSDKPIXLogger.w(desc, msg);
            }
        }
    }

    public static void setIsDebug(boolean isDeb) {
        isDebug = isDeb;
        if (com.syrotro.gcloud.msdk.pelronix.core.NDKHelper.isCppReady()) {
            nativeSetIsDebug(isDebug);
        }
    }

    public static void setIsUseXLog(boolean isUseXLog) {
        if (com.syrotro.gcloud.msdk.pelronix.core.NDKHelper.isCppReady()) {
            nativeUseXLog(isUseXLog);
        }
    }

    public static void setIsCloseLog(boolean isClose) {
        isCloseLog = isClose;
        if (com.syrotro.gcloud.msdk.pelronix.core.NDKHelper.isCppReady()) {
            nativeSetIsCloseLog(isCloseLog);
        }
    }

    /**
     * The game ID always goes to the Java logger, and to native code only when C++ is ready.
     */
    public static void setGameID(int gameID) {
        MSDKPIXLogger.setGameID(gameID);
        if (com.syrotro.gcloud.msdk.pelronix.core.NDKHelper.isCppReady()) {
            nativeSetGameID(gameID);
        }
    }

    /**
     * Takes the level as a long and the line as a double and casts both to int. Null strings
     * become empty, and the message goes straight to the native logger. Only the close flag
     * filters here; the debug flag is not checked.
     */
    public static void logging(long logLevel, String logTag, String filePath, double line, String method, String msg) {
        if (getIsCloseLog()) {
            return;
        }

        if (logTag == null || logTag.isEmpty()) {
            logTag = "";
        }
        if (filePath == null || filePath.isEmpty()) {
            filePath = "";
        }
        if (method == null || method.isEmpty()) {
            method = "";
        }
        if (msg == null || msg.isEmpty()) {
            msg = "";
        }

        nativeXLog((int) logLevel, logTag, filePath, (int) line, method, msg);
    }

    /**
     * Fills in the caller's file, method and line from the stack. Frame 4 is read as the caller:
     * above this method sit the stack-walking frames and the d, e, i or w wrapper, so calling this
     * from anywhere else would report a different frame. Any exception is swallowed, so logging
     * never throws into the caller.
     */
    private static void nativeXLog(int priority, String tag, String logMessage) {
        try {

            if (tag == null || tag.isEmpty()) {
                tag = "";
            }

            if (logMessage == null || logMessage.isEmpty()) {
                logMessage = "";
            }

            String filename = "Unknown.java";
            String functionName = "UnknownFunction";
            int line = -1;
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            // With fewer than five frames the defaults stay: Unknown.java, UnknownFunction and
            // line -1.
            if (stackTrace.length >= 5) {
                StackTraceElement caller = stackTrace[4];
                filename = caller.getFileName();
                if (filename == null) {
                    filename = "Unknown.java";
                }
                line = caller.getLineNumber();
                functionName = caller.getMethodName();
                if (functionName == null) {
                    functionName = "UnknownFunction";
                }
            }
            nativeXLog(priority, tag, filename, line, functionName, logMessage);
        } catch (Exception ignored) {
        }
    }


}
