package com.syrotro.gcloud.msdk.popup.utils;

import android.util.Log;

/**
 * -----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----
 * <p>
 * 这是一个开放出来的类，用于打印日志
 */
public class MSDKPopupLog {
    /**
     * This is a process-wide static, off by default; it gates only debug logs.
     */
    private static boolean isDebugEnable = false;

    private static final String TAG = "MSDKPopup";

    /** 设置调试信息的日志是否要打印出来
     * @param isDebugEnable true 调试信息的日志打印出来
     */
    public static void setDebugEnable(boolean isDebugEnable) {
        MSDKPopupLog.isDebugEnable = isDebugEnable;
    }

    /** 打印调试信息的Log（使用MSDKPopup作为默认tag）
     * @param log 日志内容
     */
    public static void d(String log) {
        d(TAG, log);
    }

    /** 打印错误信息的Log（使用MSDKPopup作为默认tag）
     * @param log 日志内容
     */
    public static void e(String log) {
        e(TAG, log);
    }

    /** 打印调试信息的Log
     * @param tag 日志tag
     * @param log 日志内容
     */
    public static void d(String tag, String log) {
        if (isDebugEnable) {
            Log.d(tag, log);
        }
    }

    /** 打印错误信息的Log
     * @param tag 日志tag
     * @param log 日志内容
     */
    public static void e(String tag, String log) {
        // Error logs ignore isDebugEnable and are always printed.
        Log.e(tag, log);
    }
}
