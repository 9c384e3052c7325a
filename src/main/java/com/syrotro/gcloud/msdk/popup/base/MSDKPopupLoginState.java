/*
 * A single shared holder, reached through getInstance, whose volatile public fields are written by
 * callers and read by the popup request code on other threads. init must run first; until then
 * getInstallId returns "".
 */
package com.syrotro.gcloud.msdk.popup.base;

import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupSpUtils;

import java.util.UUID;

/**
 * The game's ids and the player's login, sent with the popup requests. The install id is a UUID
 * made on the first init and kept in MSDKPopupCommon.
 */
public class MSDKPopupLoginState {
    private static final String KEY_INSTALL_ID = "install_id";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final MSDKPopupLoginState INSTANCE = new MSDKPopupLoginState();

    public volatile String gameID = "";
    public volatile String sdkKey = "";
    public volatile int channelID;
    public volatile String gOpenID = "";
    public volatile String token = "";
    public volatile String jwtToken = "";

    private volatile String installId = "";

    public static MSDKPopupLoginState getInstance() {
        return INSTANCE;
    }

    /**
     * Generates and stores an id only when none is stored, so later calls reuse the same id, even
     * in a new process.
     */
    public void init(Context context) {
        String id = MSDKPopupSpUtils.getString(context, MSDKPopupSpUtils.POPUP_COMMON, KEY_INSTALL_ID, "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            MSDKPopupSpUtils.putString(context, MSDKPopupSpUtils.POPUP_COMMON, KEY_INSTALL_ID, id);
        }
        installId = id;
    }

    public String getInstallId() {
        return installId;
    }
}
