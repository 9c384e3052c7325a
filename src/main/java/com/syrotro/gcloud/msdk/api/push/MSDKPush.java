/*
 * Declares the push API as static native methods, so their bodies live in native code. Calling any
 * of them before the native library that implements them is loaded throws UnsatisfiedLinkError.
 * The operations are the same ones MSDKPluginPush exposes, but these take no seqID.
 * setPushObserver takes an MSDKPushObserver for status callbacks.
 */
package com.syrotro.gcloud.msdk.api.push;

/**
 * 推送模块
 */
public class MSDKPush
{
    /**
     * 注册接口
     * @param content
     */
    public static native void registerPush(java.lang.String platform,String content);
    /**
     * 注销接口
     */
    public static native void unregisterPush(java.lang.String platform);
    /**
     * 设置账号接口,如果多账号则在content内定义，格式为["","",...]
     * @param content
     */
    public native static void setAccount(java.lang.String platform,String content);
    /**
     * 删除账号接口，如果多账号则在content内定义，格式为["","",...]
     * @param content
     */
    public native static void deleteAccount(java.lang.String platform,String content);
    /**
     * 设置tag标签接口，如果多标签则在content内定义，格式为["",...]
     * @param content
     */
    public native static void setTag(java.lang.String platform,String content);
    /**
     * 删除tag标签接口，如果多标签则在content内定义，格式为["",...]
     * @param content
     */
    public native static void deleteTag(java.lang.String platform,String content);
    /**
     * 设置推送模块状态监听
     * {@link com.syrotro.gcloud.msdk.api.push.MSDKPushObserver}
     * @param observer
     */
    public native static void setPushObserver(MSDKPushObserver observer);
    /**
     * 增加本地通知（android使用），content参考定义MSDKLocalNotification(格式json)，返回参考同步回调
     * {@link com.syrotro.gcloud.msdk.api.push.MSDKLocalNotification}
     */
    public native static void addLocalNotification(java.lang.String platform,MSDKLocalNotification data);
    /**
     * Native like the others; it takes only the platform, while
     * MSDKPluginPush.clearLocalNotifications takes the platform plus a seqID.
     */
    public native static void clearLocalNotifications(java.lang.String platform);
}
