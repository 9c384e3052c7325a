/*
 * Contract between the manager and a download engine. start runs a background download,
 * startFollow runs an in-game one, and stop asks the running one to end. queryTask and updateTask
 * read the server's task list for the configured token.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.mgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;

/**
 * The download engine behind BgPreDownloadManager.
 */
public interface DownloadCore {

    void deletePreDownloadFiles(String[] urlArray);

    void destroy();

    DownloaderLibType getChooseDownloader();

    long getDownloadedSize();

    PreDownloadJobInfo getTasks();

    String queryTask(boolean forceFetch);

    void registerStatusListener(IPreDownloadJobListener listener);

    void unregisterStatusListener(IPreDownloadJobListener listener);

    void start();

    void startFollow();

    void stop();

    void updateTask();
}
