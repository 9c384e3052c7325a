// Stand-in for a channel plug-in that the MSDK router loads by name (QQFriend); the channel SDK is absent.
package com.syrotro.gcloud.msdk.pelronix.friend;

/** The QQ friend/share plug-in (the QQ app and SDK are absent): logs under "QQFriend". */
public class QQFriend extends LoggingFriend {
    public QQFriend(String arg) {
        super("QQFriend", arg);
    }
}
