/*
 * The operations a push channel plug-in must provide: local notifications, account and tag
 * binding, and registration. Each call carries a seqID that ties the request to its caller.
 */
package com.syrotro.gcloud.msdk.core.push;

import com.syrotro.gcloud.msdk.api.push.MSDKLocalNotification;

/**
 * A push channel plug-in (com.syrotro.gcloud.msdk.pelronix.push.&lt;Platform&gt;Push).
 */
public interface PushInterface {
    /**
     * The seqID passed here is meant to identify this request when its result is reported.
     */
    void addLocalNotification(MSDKLocalNotification notification, String seqID);

    void clearLocalNotifications(String seqID);

    void setAccount(String account, String seqID);

    void deleteAccount(String account, String seqID);

    void setTag(String tag, String seqID);

    void deleteTag(String tag, String seqID);

    void registerPush(String account, String seqID);

    void unregisterPush(String seqID);
}
