/*
 * Fans download events out to every registered IBgPreDownloadCallback. register adds a callback,
 * and the three package-private methods walk the list in registration order. The download engine
 * is what calls those three methods. The list is static, so every engine in the process shares it.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.IBgPreDownloadCallback;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registered IBgPreDownloadCallbacks; each is kept once and told of every download.
 */
public class CallbackRegistry {

    /**
     * Copy-on-write, so a callback registered during a notification neither breaks the loop nor
     * receives that notification, since each loop walks a snapshot.
     */
    private static final CopyOnWriteArrayList<IBgPreDownloadCallback> CALLBACKS = new CopyOnWriteArrayList<>();

    public static void register(IBgPreDownloadCallback callback) {
        if (callback != null) {
            CALLBACKS.addIfAbsent(callback);
        }
    }

    static void onTotalProgressChange(int percent) {
        for (IBgPreDownloadCallback callback : CALLBACKS) {
            callback.onTotalProgressChange(percent);
        }
    }

    static void notifyCurrentBgDownloadInfo(String info) {
        for (IBgPreDownloadCallback callback : CALLBACKS) {
            callback.notifyCurrentBgDownloadInfo(info);
        }
    }

    static void reportInGamePreDownload(HashMap<String, String> infoMap) {
        for (IBgPreDownloadCallback callback : CALLBACKS) {
            // Each callback gets its own copy of the map, so a callback that changes it can't
            // affect the callbacks after it.
            callback.reportInGamePreDownload(new HashMap<>(infoMap));
        }
    }
}
