// Stand-in for a channel plug-in that the MSDK router loads by name (FacebookFriend); the channel SDK is absent.
package com.syrotro.gcloud.msdk.pelronix.friend;

/** The Facebook friend/share plug-in (the Facebook app and SDK are absent): logs under "FacebookFriend". */
public class FacebookFriend extends LoggingFriend {
    public FacebookFriend(String arg) {
        super("FacebookFriend", arg);
    }
}
