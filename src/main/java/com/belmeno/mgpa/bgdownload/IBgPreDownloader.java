/*
 * Pre-download contract that BgPreDownloadManager implements: configure with init, drive with
 * start, stop and updateTask, read state via getTasks or queryTask, manage listeners and a
 * callback, delete files by URL.
 */
package com.belmeno.mgpa.bgdownload;

@Keep
public interface IBgPreDownloader {

    void cleanPreDownloadFile(String[] urlArray);

    void destroy();

    PreDownloadJobInfo getTasks();

    boolean init(PreDownloadConfig config);

    String queryTask(boolean forceFetch);

    void registerDownloadStatusListener(IPreDownloadJobListener downloadStatusListener);

    void setBgPreDownloadCallback(IBgPreDownloadCallback callback);

    void start();

    void stop();

    void unregisterDownloadStatusListener(IPreDownloadJobListener downloadStatusListener);

    void updateTask();
}
