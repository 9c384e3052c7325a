// Stand-in for the gamelet platform's native library (libPxEntryLite), which is absent.
package com.pelronix.entrylite.shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Resetter;

/**
 * The platform side of OpenPlatformMgr's natives: keeps each message, config and window report
 * that Java hands to it, one line each, in arrival order. It takes a config only when it is a JSON
 * object (0), else refuses it (-1). The platform's own answers come back through the JNI callbacks
 * (CmdDispatcher.OnMessageToEntry, ViewWrapperMgr.OnCreateWindow and the like), which a test
 * calls as the platform would.
 */
@Implements(className = "com.pelronix.entrylite.OpenPlatformMgr")
public class ShadowOpenPlatformMgr {
    private static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

    /** What reached the platform so far. */
    public static List<String> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    @Resetter
    public static void reset() {
        RECEIVED.clear();
    }

    @Implementation
    protected static void nativeSendMessage(String message) {
        RECEIVED.add("message " + message);
    }

    @Implementation
    protected static int nativeSetConfig(String json) {
        RECEIVED.add("config " + json);
        try {
            new JSONObject(json);
            return 0;
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
    }

    @Implementation
    protected static void nativeInformWindowClosed(int viewId) {
        RECEIVED.add("closed " + viewId);
    }

    @Implementation
    protected static void nativeInformWindowLoaded(int viewId, String url, boolean isSuccess) {
        RECEIVED.add("loaded " + viewId + " " + url + " " + isSuccess);
    }

    @Implementation
    protected static void nativeInformWindowMessage(int viewId, String message) {
        RECEIVED.add("windowMessage " + viewId + " " + message);
    }

    @Implementation
    protected static void nativeInformWindowOpenRequest(int viewId, String appId, String winInfo, String targeturl, boolean replaceWindow) {
        RECEIVED.add("openRequest " + viewId + " " + appId + " " + winInfo + " " + targeturl + " " + replaceWindow);
    }
}
