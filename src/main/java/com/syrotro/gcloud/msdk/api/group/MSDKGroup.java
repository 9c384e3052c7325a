/*
 * Declares the group operations as static native methods, so each call goes through JNI to native
 * code and none has a Java body. Every method returns void, so no result comes back from the call
 * itself. setGroupObserver takes an MSDKGroupObserver, and sendGroupMessage takes an
 * MSDKGroupMessage object rather than a JSON string.
 */
package com.syrotro.gcloud.msdk.api.group;

/**
 * Calling any of these methods before the native library that implements it is loaded throws
 * UnsatisfiedLinkError.
 */
public class MSDKGroup {
    public static native void getGroupList();

    public static native void sendGroupMessage(MSDKGroupMessage message, String targetOpenId);

    public static native void joinGroup(String groupID, String groupName, String nickName, String roleID, String zoneID);

    public static native void createGroup(String groupName, String groupDesc, String extraJson, String nickName, String roleID, String zoneID);

    /**
     * memberOpenIds is one String, like openIDs in getGroupRelation, not a list.
     */
    public static native void getGroupState(String nickInGroup, String groupID, String memberOpenIds);

    public static native void remindToBindGroup(String nickName, String groupID, String groupName, String userLabel, String roleID, String zoneID, String title);

    public static native void bindGroup(String nickName, String groupID, String groupName, String userLabel, String roleID, String zoneID);

    public static native void unbindGroup(String nickName, String groupID, String groupName, String roleID, String zoneID);

    public static native void setGroupObserver(MSDKGroupObserver observer);

    public static native void getGroupRelation(String nickName, String openIDs);
}
