/*
 * Keeps a separate engine for hotfix tokens, so a hotfix run has its own job, running flag and
 * worker thread, apart from the pre-download engine. start always runs in in-game mode, so it
 * reports to the game and never starts the keep-alive service.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

/**
 * Downloads the files of a hotfix token in game, beside the pre-download, with its own engine.
 */
public class HotfixManager {

    private static final String TAG = "MGPA-HotfixManager";
    private static final HotfixManager INSTANCE = new HotfixManager();

    private final DownloadCoreImpl core = new DownloadCoreImpl(DownloaderLibType.OKHTTP);

    public static HotfixManager getInstance() {
        return INSTANCE;
    }

    public void start(String token) {
        if (StringUtil.isEmpty(token)) {
            LogUtil.e(TAG, "[start]: token is empty!");
            return;
        }
        core.startJob(token, false);
    }
}
