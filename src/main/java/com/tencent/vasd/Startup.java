/*
 * Holds process-wide session settings in static fields that init stores and the getters read back.
 * init sets server address, version, game ID, region, device ID, user ID and the remote-log flag
 * together, while language is set only through setLanguage. Until init runs, every string getter
 * returns null and isIsRemoteLog returns false.
 */
package com.tencent.vasd;

public class Startup {
    private static String serverAddress = null;
    private static String version = null;
    private static String gameID = null;
    private static String region = null;
    private static String deviceID = null;
    private static String userID = null;
    private static String language = null;
    private static boolean isRemoteLog;

    public static String getDeviceID() {
        return deviceID;
    }

    public static String getGameID() {
        return gameID;
    }

    public static String getLanguage() {
        return language;
    }

    public static String getRegion() {
        return region;
    }

    public static String getServerAddress() {
        return serverAddress;
    }

    public static String getUserID() {
        return userID;
    }

    public static String getVersion() {
        return version;
    }


    /**
     * Six-argument form passes everything to the full overload with remote logging switched on.
     */
    public static void init(String serverAddress_, String version_, String gameID_, String region_, String deviceID_,String userID_) {
        init(serverAddress_, version_, gameID_, region_, deviceID_,userID_,true);

    }

    /**
     * Overwrites all seven fields on each call, so a later init replaces earlier values. Language
     * is left untouched here.
     */
    public static void init(String serverAddress_, String version_, String gameID_, String region_, String deviceID_,String userID_,boolean isRemoteLog_) {
        System.out.println("startup init");
        serverAddress = serverAddress_;
        version = version_;
        gameID = gameID_;
        region = region_;
        deviceID = deviceID_;
        userID = userID_;
        isRemoteLog = isRemoteLog_;
    }

    public static boolean isIsRemoteLog() {
        return isRemoteLog;
    }



    public static void setLanguage(String _l) {
        language = _l;

    }
}
