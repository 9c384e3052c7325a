/*
 * Receives info text, a string-map report and overall percent; BgPreDownloadManager passes
 * implementations to CallbackRegistry.
 */
package com.belmeno.mgpa.bgdownload;

import java.util.HashMap;

@Keep
public interface IBgPreDownloadCallback {

    public void notifyCurrentBgDownloadInfo(String info);

    public void reportInGamePreDownload(HashMap<String, String> infoMap);

    public void onTotalProgressChange(int percent);
}
