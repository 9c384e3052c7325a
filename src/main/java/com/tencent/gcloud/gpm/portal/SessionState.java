/*
 * A singleton whose init creates a fresh random session id on every call, and loads or else
 * creates and stores a per-install id in shared preferences. The getters share init's lock, so
 * they never see a half-finished init, and both return "" until the first init.
 */
package com.tencent.gcloud.gpm.portal;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.util.UUID;

/**
 * Ids of this run: a session id made at each init, and a universal id made once per install and
 * kept in "apm_cfg" (the SDK's device id).
 */
public class SessionState {
    private static final SessionState INSTANCE = new SessionState();

    private String mSessionId = "";
    private String mUniversalSessionId = "";
    private volatile boolean mDomCDNDisabled = false;

    private SessionState() {
    }

    public static SessionState getInstance() {
        return INSTANCE;
    }

    public synchronized void initSessionState(Context context, String appKey, String bundleId, String appDistVersion,
                                              int appBuildVersion, String openId, boolean isChina) {
        mSessionId = UUID.randomUUID().toString();
        SharedPreferences prefs = context.getSharedPreferences("apm_cfg", Context.MODE_PRIVATE);
        mUniversalSessionId = prefs.getString("universal_session_id", null);
        if (mUniversalSessionId == null) {
            mUniversalSessionId = UUID.randomUUID().toString();
            // commit writes synchronously, so the new id is on disk before init returns, and a
            // later run reads it back instead of making another.
            prefs.edit().putString("universal_session_id", mUniversalSessionId).commit();
        }
        // appKey, bundleId, the two versions and isChina are only logged here, as is the CDN flag
        // that disableDomCDNURL sets.
        GPMLogger.d("session " + appKey + " " + bundleId + " " + appDistVersion + "." + appBuildVersion + " "
                + mSessionId + " " + mUniversalSessionId + " cn=" + isChina + " cdn=" + !mDomCDNDisabled);
    }

    public synchronized String getSessionId() {
        return mSessionId;
    }

    public synchronized String getUniversalSessionId() {
        return mUniversalSessionId;
    }

    public void disableDomCDNURL() {
        mDomCDNDisabled = true;
    }
}
