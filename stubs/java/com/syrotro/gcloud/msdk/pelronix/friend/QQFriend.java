// Stand-in for a channel plug-in that the MSDK router loads by name (QQFriend); the channel SDK is absent.
package com.syrotro.gcloud.msdk.pelronix.friend;

import android.util.Log;

import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;
import com.syrotro.gcloud.msdk.core.friend.IFriend;

/**
 * Stand-in for the QQ friend/share plug-in (the QQ app and SDK are absent): logs each
 * request under the tag "QQFriend"; the backend supports nothing.
 */
public class QQFriend implements IFriend {
    private static final String TAG = "QQFriend";

    public QQFriend(String arg) {
        Log.i(TAG, "created with " + arg);
    }

    @Override
    public void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
        Log.i(TAG, "addFriend " + reqInfo + " seq " + seqID + " observer " + observerID);
    }

    @Override
    public void queryFriends(String subChannel, int page, int count, boolean isInGame, String seqID, String extra) {
        Log.i(TAG, "queryFriends " + subChannel + " " + page + " " + count + " " + isInGame + " seq " + seqID);
    }

    @Override
    public boolean isBackendSupported(int funcID, int platID, String extraJson) {
        Log.i(TAG, "isBackendSupported " + funcID + " " + platID);
        return false;
    }

    @Override
    public boolean needOpenid2Uid(int funcID, MSDKFriendReqInfo reqInfo, String extraJson) {
        Log.i(TAG, "needOpenid2Uid " + funcID + " " + reqInfo);
        return false;
    }

    @Override
    public void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
        Log.i(TAG, "sendMessage " + reqInfo + " seq " + seqID + " observer " + observerID);
    }

    @Override
    public void share(MSDKFriendReqInfo reqInfo, String seqID, int observerID) {
        Log.i(TAG, "share " + reqInfo + " seq " + seqID + " observer " + observerID);
    }
}
