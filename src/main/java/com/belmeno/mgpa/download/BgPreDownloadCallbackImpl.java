/*
 * Turns background pre-download callbacks into notification messages, forwards status text as
 * events while a game scene is active, and sends pre-download reports with the scene ID attached.
 * Show and hide both post the progress as a string under the same message key. isShowingNotfify
 * records that a show was posted, so a hide is sent at most once after each run of shows. Both
 * steps are skipped when the global pre-download config is null or its needNotify is false.
 */
package com.belmeno.mgpa.download;

import com.belmeno.mgpa.bgdownload.IBgPreDownloadCallback;
import com.belmeno.mgpa.gradish.BeaconReporter;
import com.belmeno.mgpa.gradish.DownloadEventType;
import com.belmeno.mgpa.gradish.DownloadEvent;
import com.belmeno.mgpa.gradish.GlobalConfigHolder;
import com.belmeno.mgpa.gradish.GameSceneInfo;
import com.belmeno.mgpa.gradish.EventDispatcher;
import com.belmeno.mgpa.report.entity.BeaconEvent;

import java.util.HashMap;

public class BgPreDownloadCallbackImpl implements IBgPreDownloadCallback {

    /**
     * Set by showNotification and cleared by hideNotification.
     */
    private boolean isShowingNotfify = false;
    private int tmpBgPreDownloadNotifyKey = -75;

    private void hideNotification(final int totalProgress) {
        if (isBgPreDownloadConfigInvalid()) {
            return;
        }

        if (!GlobalConfigHolder.getInstance().config.bgPreDownloadConfig.needNotify) {
            return;
        }

        // Without this guard, every out-of-range progress value would post the hide message again.
        if (!isShowingNotfify) {
            return;
        }
        isShowingNotfify = false;
        String synsInfo = String.valueOf(totalProgress);
        EventDispatcher.getInstance().postMessage(tmpBgPreDownloadNotifyKey, synsInfo);
    }

    private boolean isBgPreDownloadConfigInvalid() {
        return GlobalConfigHolder.getInstance().config.bgPreDownloadConfig == null;
    }

    private void showNotification(final int totalProgress) {
        if (isBgPreDownloadConfigInvalid()) {
            return;
        }

        if (!GlobalConfigHolder.getInstance().config.bgPreDownloadConfig.needNotify) {
            return;
        }

        isShowingNotfify = true;
        String synsInfo = String.valueOf(totalProgress);
        EventDispatcher.getInstance().postMessage(tmpBgPreDownloadNotifyKey, synsInfo);
    }

    public void notifyCurrentBgDownloadInfo(String info) {
        if (!GameSceneInfo.isSceneActive()) {
            return;
        }
        EventDispatcher.getInstance().postEvent(new DownloadEvent(DownloadEventType.VACANT_DOWNLOAD, info));
    }

    public void onFetchTaskSuccess() {
    }

    /**
     * Values 0 through 99 show progress and anything else hides it: after showing 42, a call with
     * 100 posts "100" once and clears the flag, and a second 100 posts nothing.
     */
    public void onTotalProgressChange(int totalProgress) {
        if (totalProgress < 0 || totalProgress > 99) {
            hideNotification(totalProgress);
        } else {
            showNotification(totalProgress);
        }
    }

    public void reportInGamePreDownload(HashMap<String, String> map) {
        // Adds scenesID to the caller's own map before reporting, so the caller sees the extra
        // entry.
        map.put("scenesID", GameSceneInfo.getScenesId());
        BeaconReporter.report(BeaconEvent.VMP_IN_GAME_PRE_DOWNLOAD, map);
    }
}
