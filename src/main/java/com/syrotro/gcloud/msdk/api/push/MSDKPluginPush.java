/*
 * Routes push operations to per-platform plugin objects. Each public method finds a PushInterface
 * for the platform name, creating it by reflection and caching it on first use, and then posts the
 * matching plugin call, with the caller's seqID, to the main thread through
 * ThreadUtils.runOnMainThread. Plugin lookup, and in addLocalNotification the JSON parsing, run on
 * the calling thread. So a missing plugin class, a missing public no-argument constructor or bad
 * JSON throws to the caller before anything is posted, while the plugin call itself runs later.
 * All calls share one static map of plugins keyed by platform name.
 */
package com.syrotro.gcloud.msdk.api.push;

import com.syrotro.gcloud.msdk.core.push.PushInterface;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * 此类为推送模块平台插件自己使用的类
 * 如有使用需求请使用 MSDKPush类
 */
public class MSDKPluginPush
{
    /**
     * Maps the platform name, exactly as passed, to its plugin; an entry is added only after a
     * plugin was created and cast successfully.
     */
    private static HashMap<String,PushInterface> pushPlugins = new HashMap<>();
    public static void addLocalNotification(final String platform,final java.lang.String content,final java.lang.String seqID)throws Exception
    {
        // Parsing happens here, before the post, so a JSONException is thrown to the caller rather
        // than on the main thread.
        final MSDKLocalNotification pushNotify = new MSDKLocalNotification(content);
        final PushInterface pushPlugin=(PushInterface)getPushInstance(platform);
        // The runnable captures the final locals, so the notification and seqID reach the plugin
        // unchanged once the main thread runs it.
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override public void run()
            {
                pushPlugin.addLocalNotification(pushNotify,seqID);
            }
        });
    }
    /**
     * Same pattern as addLocalNotification, without content to parse: resolve the plugin now, call
     * it later on the main thread.
     */
    public static void clearLocalNotifications(final String platform,final java.lang.String seqID)throws Exception
    {
        final PushInterface pushPlugin=(PushInterface)getPushInstance(platform);
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override public void run()
            {
                pushPlugin.clearLocalNotifications(seqID);
            }
        });
    }
    public static void setAccount(final java.lang.String platform,final java.lang.String account,final java.lang.String seqID)throws Exception
    {
        final PushInterface pushPlugin=(PushInterface)getPushInstance(platform);
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override public void run()
            {
                pushPlugin.setAccount(account,seqID);
            }
        });
    }
    public static void deleteAccount(final java.lang.String platform,final java.lang.String account,final java.lang.String seqID)throws Exception
    {
        final PushInterface pushPlugin=(PushInterface)getPushInstance(platform);
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override public void run()
            {
                pushPlugin.deleteAccount(account,seqID);
            }
        });
    }
    public static void setTag(final java.lang.String platform,final java.lang.String tag,final java.lang.String seqID)throws Exception
    {
        final PushInterface pushPlugin=(PushInterface)getPushInstance(platform);
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override public void run()
            {
                pushPlugin.setTag(tag,seqID);
            }
        });
    }
    public static void deleteTag(final java.lang.String platform,final java.lang.String tag,final java.lang.String seqID)throws Exception
    {
        final PushInterface pushPlugin=(PushInterface)getPushInstance(platform);
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override public void run()
            {
                pushPlugin.deleteTag(tag,seqID);
            }
        });
    }
    /**
     * Like the account and tag methods, this passes the account and seqID through to the plugin
     * untouched; any result reporting is left to the plugin.
     */
    public static void registerPush(final java.lang.String platform,final java.lang.String account,final java.lang.String seqID)throws Exception
    {
        final PushInterface pushPlugin=(PushInterface)getPushInstance(platform);
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override public void run()
            {
                pushPlugin.registerPush(account,seqID);
            }
        });
    }
    public static void unregisterPush(final java.lang.String platform,final java.lang.String seqID)throws Exception
    {
        final PushInterface pushPlugin =(PushInterface)getPushInstance(platform);
        ThreadUtils.runOnMainThread(new Runnable()
        {
            @Override public void run()
            {
                pushPlugin.unregisterPush(seqID);
            }
        });
    }

    /**
     * 获取平台插件实例并缓存
     */
    private static Object getPushInstance(java.lang.String platform) throws Exception
    {
        // A missing entry means no plugin has been loaded yet for this platform; a null is never
        // stored, because newInstance either returns an object or throws.
        PushInterface pushPlugin = pushPlugins.get(platform);
        if(pushPlugin==null) {
            // The platform name is used verbatim, including case, as the class prefix. For
            // example, "Demo" gives com.syrotro.gcloud.msdk.pelronix.push.DemoPush.
            java.lang.String pushClass = java.lang.String.format("com.syrotro.gcloud.msdk.pelronix.push.%sPush", platform);
            // If the loaded class does not implement PushInterface, the cast throws
            // ClassCastException before the put, so nothing is cached and the next call tries
            // again.
            pushPlugin=(PushInterface) newInstance(pushClass);
            pushPlugins.put(platform,pushPlugin);
        }
        return pushPlugin;
    }
    /**
     * 反射
     */
    private static Object newInstance(java.lang.String pkg) throws Exception
    {
        // Throws ClassNotFoundException when no class with that name exists, e.g. a platform name
        // with the wrong case.
        Class clz = Class.forName(pkg);
        // Requires a public no-argument constructor; otherwise NoSuchMethodException propagates.
        Constructor ct = clz.getConstructor();
        // An exception thrown inside the plugin's constructor arrives wrapped in
        // InvocationTargetException.
        return ct.newInstance();
    }

}
