/*
 * The device-id getter returns an empty string, and the id setter only writes the three ids to the
 * debug log; nothing is stored.
 */
package com.tencent.gcloud.gpm.utils;

/**
 * Link to the crash-report SDK, which shares the session ids and gives its device id. That SDK is
 * not part of this app, so its device id stays empty and the ids are only logged.
 */
public final class WeSightConnection {
    private WeSightConnection() {
    }

    public static String GetCSDeviceId() {
        return "";
    }

    public static void setConnectionUUids(String universalSessionId, String sessionId, String connUuid) {
        GPMLogger.d("connection ids: " + universalSessionId + " " + sessionId + " " + connUuid);
    }
}
