// Stand-in for the MSDK channel plug-ins that the friend router loads by name; the channel SDKs are absent.
package com.syrotro.gcloud.msdk.pelronix.friend;

import android.util.Log;

import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.syrotro.gcloud.msdk.core.friend.IFriend;

/**
 * A channel's friend/share plug-in without its app and SDK: logs each request under the
 * channel plug-in's tag; the backend supports nothing.
 */
public abstract class LoggingFriend implements IFriend {
    private final String tag;

    protected LoggingFriend(String tag, String arg) {
        this.tag = tag;
        Log.i(tag, "created with " + arg);
    }

    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
        Log.i(tag, "addFriend " + reqInfo + " seq " + seqID + " observer " + observerID);
    }

    @Override
    public void queryFriends(String subChannel, int page, int count, boolean isInGame, String seqID, String extra) {
        Log.i(tag, "queryFriends " + subChannel + " " + page + " " + count + " " + isInGame + " seq " + seqID);
    }

    @Override
    public boolean isBackendSupported(int funcID, int platID, String extraJson) {
        Log.i(tag, "isBackendSupported " + funcID + " " + platID);
        return false;
    }

    @Override
    public boolean needOpenid2Uid(int funcID, MSDKFriendReqInfo reqInfo, String extraJson) {
        Log.i(tag, "needOpenid2Uid " + funcID + " " + reqInfo);
        return false;
    }

    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
        Log.i(tag, "sendMessage " + reqInfo + " seq " + seqID + " observer " + observerID);
    }

    @Override
    public void share(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
        Log.i(tag, "share " + reqInfo + " seq " + seqID + " observer " + observerID);
    }
}
