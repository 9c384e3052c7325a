/*
 * Receives job-level status changes with a PreDownloadJobInfo snapshot and per-file status changes
 * with that file's package info.
 */
package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;

@Keep
public interface IPreDownloadJobListener {

    /**
     * 通知下载任务状态变化。
     */
    void onPreDownloadJobStatusChange(PreDownloadJobStatus jobStatus, PreDownloadJobInfo jobInfo);

    void onPreDownloadFileStatusChange(PreDownloadPkg.DownloadStatus downloadStatus,
                                       PreDownloadJobInfo.PreDownloadPkgInfo pkgInfo);
}
