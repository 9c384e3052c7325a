/*
 * Contract of a friend channel. The action methods return nothing and take a seqID, and three of
 * them also take an observerID, so any outcome must leave by another path. isBackendSupported and
 * needOpenid2Uid answer synchronously.
 */
package com.syrotro.gcloud.msdk.core.friend;

import com.syrotro.gcloud.msdk.api.friend.MSDKFriendReqInfo;

/**
 * A friend/share channel plug-in (com.syrotro.gcloud.msdk.pelronix.friend.&lt;Name&gt;Friend), with a
 * public (String) constructor.
 */
public interface IFriend {
    void addFriend(MSDKFriendReqInfo reqInfo, String seqID, int observerID);

    void queryFriends(String subChannel, int page, int count, boolean isInGame, String seqID, String extra);

    boolean isBackendSupported(int funcID, int platID, String extraJson);

    boolean needOpenid2Uid(int funcID, MSDKFriendReqInfo reqInfo, String extraJson);

    void sendMessage(MSDKFriendReqInfo reqInfo, String seqID, int observerID);

    void share(MSDKFriendReqInfo reqInfo, String seqID, int observerID);
}
