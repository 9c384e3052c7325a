/*
 * Routes friend and share calls to a friend plugin chosen by name. Each plugin is loaded once by
 * reflection through a String constructor and cached in a static map. Request JSON is parsed into
 * MSDKFriendReqInfo on the calling thread first, so a JSONException from parsing arrives before
 * any plugin is loaded. addFriend, queryFriends, sendMessage and share hand the plugin call to
 * ThreadUtils.runOnMainThread, while isBackendSupported and needOpenid2Uid call the plugin
 * directly and return its answer.
 */
package com.syrotro.gcloud.msdk.api.friend;

import com.syrotro.gcloud.msdk.core.friend.IFriend;
import com.syrotro.gcloud.msdk.tools.ThreadUtils;

import java.util.HashMap;

public class MSDKPluginFriend {

    private static HashMap<String, IFriend> friendPlugins = new HashMap<String, IFriend>();

    /**
     * The constructor argument comes from whichever call loads the plugin first: the posting
     * methods pass seqID, while isBackendSupported and needOpenid2Uid pass extraJson. Later calls
     * reuse the cached instance, and their value is given to no constructor.
     */
    private static Object getFriendInstance(String pluginName, String extraJson) throws Exception {
        IFriend instance = friendPlugins.get(pluginName);
        if (instance == null) {
            // For example, "Foo" loads com.syrotro.gcloud.msdk.pelronix.friend.FooFriend, which needs a
            // public constructor taking one String.
            String className = String.format("com.syrotro.gcloud.msdk.pelronix.friend.%sFriend", pluginName);
            // If construction or the cast to IFriend fails, nothing is put in the map, so the next
            // call tries again.
            instance = (IFriend) newInstance(className, extraJson);
            friendPlugins.put(pluginName, instance);
        }

        return instance;
    }

    private static Object newInstance(String className, String extraJson) throws Exception {
        Class<?> clazz = Class.forName(className);
        return clazz.getConstructor(String.class).newInstance(extraJson);
    }

    public static void addFriend(String pluginName, String friendJson, String seqID, int observerID) throws Exception {
        MSDKFriendReqInfo friendReq = new MSDKFriendReqInfo(friendJson);
        IFriend instance = (IFriend) getFriendInstance(pluginName, seqID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // seqID and observerID are handed to the plugin unchanged.
                instance.addFriend(friendReq, seqID, observerID);
            }
        });
    }

    public static void queryFriends(String pluginName, String subChannel, int page, int count, boolean isInGame, String seqID, String extra) throws Exception {
        IFriend instance = (IFriend) getFriendInstance(pluginName, seqID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                instance.queryFriends(subChannel, page, count, isInGame, seqID, extra);
            }
        });
    }

    /**
     * Calls the plugin on the caller's thread, without ThreadUtils, and returns its boolean
     * directly.
     */
    public static boolean isBackendSupported(String pluginName, int funcID, int platID, String extraJson) throws Exception {
        IFriend instance = (IFriend) getFriendInstance(pluginName, extraJson);
        return instance.isBackendSupported(funcID, platID, extraJson);
    }

    public static boolean needOpenid2Uid(String pluginName, int funcID, String friendJson, String extraJson) throws Exception {
        MSDKFriendReqInfo friendReq = new MSDKFriendReqInfo(friendJson);
        IFriend instance = (IFriend) getFriendInstance(pluginName, extraJson);
        return instance.needOpenid2Uid(funcID, friendReq, extraJson);
    }

    public static void sendMessage(String pluginName, String msgJson, String seqID, int observerID) throws Exception {
        MSDKFriendReqInfo friendReq = new MSDKFriendReqInfo(msgJson);
        IFriend instance = (IFriend) getFriendInstance(pluginName, seqID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                instance.sendMessage(friendReq, seqID, observerID);
            }
        });
    }

    public static void share(String pluginName, String shareJson, String seqID, int observerID) throws Exception {
        MSDKFriendReqInfo friendReq = new MSDKFriendReqInfo(shareJson);
        IFriend instance = (IFriend) getFriendInstance(pluginName, seqID);
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                instance.share(friendReq, seqID, observerID);
            }
        });
    }

}
