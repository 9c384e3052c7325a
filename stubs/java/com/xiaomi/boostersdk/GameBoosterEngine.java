package com.xiaomi.boostersdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi booster SDK's engine (a device service, absent here): the service is
 * absent, unless a test's own call to setPresent says otherwise. While present it keeps the
 * callbacks that register hands it and the last message sent.
 */
public class GameBoosterEngine {

    private static volatile boolean sPresent;
    public static volatile SystemCallback systemCallback;
    public static volatile GameBoosterEngineCallback engineCallback;
    public static volatile String lastMessage;

    public static void setPresent(boolean present) {
        sPresent = present;
        systemCallback = null;
        engineCallback = null;
        lastMessage = null;
    }

    public static boolean isSupported(Context context) {
        return sPresent;
    }

    public static boolean register(Context context, SystemCallback system, GameBoosterEngineCallback engine) {
        if (!sPresent) {
            return false;
        }
        systemCallback = system;
        engineCallback = engine;
        return true;
    }

    public static boolean sendGameInfo(String json) {
        if (!sPresent) {
            return false;
        }
        lastMessage = json;
        return true;
    }
}
