// Stand-in for a channel plug-in that the MSDK router loads by name (WeChatFriend); the channel SDK is absent.
package com.syrotro.gcloud.msdk.pelronix.friend;

/** The WeChat friend/share plug-in (the WeChat app and SDK are absent): logs under "WeChatFriend". */
public class WeChatFriend extends LoggingFriend {
    public WeChatFriend(String arg) {
        super("WeChatFriend", arg);
    }
}
