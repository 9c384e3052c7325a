/*
 * Job stages: creation, info fetch start and end, download start, pause, progress, follow end.
 */
package com.belmeno.mgpa.bgdownload;

/**
 * 任务状态
 */
@Keep
public enum PreDownloadJobStatus {

    JOB_CREATE,

    INFO_FETCH_START,

    INFO_FETCH_END,

    /**
     * 下载开始
     */
    DOWNLOAD_START,

    /**
     * 下载暂停
     */
    DOWNLOAD_PAUSE,

    DOWNLOAD_PROGRESS,

    FOLLOW_END
}
