/*
 * Builds JSON log records for remote reporting. Each public method fixes a level name and
 * delegates to the private builder. The builder checks its inputs, reads the user and device
 * identifiers from Startup, and wraps them with the caller's stack frame in a LogEntity serialized
 * by Gson. Callers receive the JSON string, or an empty string when the record is skipped or
 * serialization fails.
 */
package com.tencent.vasd.utils;

import com.google.gson.Gson;

import com.tencent.vasd.Startup;
import com.tencent.vasd.config.ScenesConfig;
import com.tencent.vasd.entities.LogEntity;

public class LogHandler {
    private static final String TAG = "FastWebView";
    public static boolean DEBUG = true;

    public static boolean REMOTE = true;

    public static String remoteDebugLog(String content, int sdkId, ScenesConfig config, StackTraceElement stackTraceElement) {
        return LogHandler(content, "debug", sdkId, config, stackTraceElement);
    }

    public static String remoteErrorLog(String content,int sdkId, ScenesConfig config, StackTraceElement stackTraceElement) {
        return LogHandler(content, "error", sdkId, config, stackTraceElement);
    }

    public static String remoteWarningLog(String content,int sdkId, ScenesConfig config, StackTraceElement stackTraceElement) {
        return LogHandler(content, "warning", sdkId, config, stackTraceElement);
    }

    public static String remoteInfoLog(String content,int sdkId, ScenesConfig config, StackTraceElement stackTraceElement) {
        return LogHandler(content, "info", sdkId, config, stackTraceElement);
    }

    public static String remoteVerboseLog(String content,int sdkId, ScenesConfig config, StackTraceElement stackTraceElement) {
        return LogHandler(content, "verbose", sdkId, config, stackTraceElement);
    }

    /**
     * Returns an empty string for empty content, a null config or a null device ID; config is only
     * checked for presence and adds nothing to the record.
     */
    private static String LogHandler(String content, String logType ,int sdkId, ScenesConfig config, StackTraceElement stackTraceElement) {
        String logRemoteData = "";
        if(content == null || "".equals(content)) {
            return logRemoteData;
        }
        if(config == null) {
            return logRemoteData;
        }
        String deviceId = Startup.getDeviceID();

        if(deviceId == null) {
            return logRemoteData;
        }
        // The frame's file name, not its class name, fills the class field, and the line number is
        // stored as text: 42 becomes "42".
        String className = stackTraceElement.getFileName();
        String methodName = stackTraceElement.getMethodName();
        LogEntity logEntity = new LogEntity(System.currentTimeMillis(),logType, className, "" + stackTraceElement.getLineNumber(), methodName, sdkId,content,"",Startup.getUserID(), Startup.getDeviceID(),"Android","");
        try {
            logRemoteData = new Gson().toJson(logEntity);
        } catch (Exception e) {
            System.out.println("LogHandler error:" + e.getMessage());
        }
        return logRemoteData;
    }
}
