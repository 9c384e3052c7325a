// Stand-in for a channel plug-in that the MSDK router loads by name (LogPush); the channel SDK is absent.
package com.syrotro.gcloud.msdk.pelronix.push;

import android.util.Log;

import com.syrotro.gcloud.msdk.api.push.MSDKLocalNotification;
import com.syrotro.gcloud.msdk.core.push.PushInterface;

/**
 * Stand-in for a push channel plug-in (the vendor push SDKs are absent): logs each call under the
 * tag "LogPush".
 */
public class LogPush implements PushInterface {
    private static final String TAG = "LogPush";

    public LogPush() {
        Log.i(TAG, "created");
    }

    @Override
    public void addLocalNotification(MSDKLocalNotification notification, String seqID) {
        Log.i(TAG, "addLocalNotification " + notification + " seq " + seqID);
    }

    @Override
    public void clearLocalNotifications(String seqID) {
        Log.i(TAG, "clearLocalNotifications seq " + seqID);
    }

    @Override
    public void setAccount(String account, String seqID) {
        Log.i(TAG, "setAccount " + account + " seq " + seqID);
    }

    @Override
    public void deleteAccount(String account, String seqID) {
        Log.i(TAG, "deleteAccount " + account + " seq " + seqID);
    }

    @Override
    public void setTag(String tag, String seqID) {
        Log.i(TAG, "setTag " + tag + " seq " + seqID);
    }

    @Override
    public void deleteTag(String tag, String seqID) {
        Log.i(TAG, "deleteTag " + tag + " seq " + seqID);
    }

    @Override
    public void registerPush(String account, String seqID) {
        Log.i(TAG, "registerPush " + account + " seq " + seqID);
    }

    @Override
    public void unregisterPush(String seqID) {
        Log.i(TAG, "unregisterPush seq " + seqID);
    }
}
