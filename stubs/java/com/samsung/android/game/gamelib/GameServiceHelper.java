package com.samsung.android.game.gamelib;

import android.content.Context;

/**
 * Stand-in for Samsung's game SDK (gamelib; a device service, absent here): the service is absent,
 * unless a test's own call to setPresent says otherwise. While present it keeps the callbacks
 * that connect hands it and the last message sent.
 */
public class GameServiceHelper {

    public interface Listener {

        void resultCallBack(int id, int callbackData);

        void systemCallBack(int sTcl);
    }

    public interface ToTGPACallback {

        void totgpa(String json);
    }

    private static volatile boolean sPresent;
    public static volatile Listener listener;
    public static volatile ToTGPACallback toTGPACallback;
    public static volatile String lastMessage;

    public static void setPresent(boolean present) {
        sPresent = present;
        listener = null;
        toTGPACallback = null;
        lastMessage = null;
    }

    public static boolean isServiceAvailable(Context context) {
        return sPresent;
    }

    public static boolean connect(Context context, Listener gameListener, ToTGPACallback callback) {
        if (!sPresent) {
            return false;
        }
        listener = gameListener;
        toTGPACallback = callback;
        return true;
    }

    public static boolean setGameInfo(String json) {
        if (!sPresent) {
            return false;
        }
        lastMessage = json;
        return true;
    }
}
