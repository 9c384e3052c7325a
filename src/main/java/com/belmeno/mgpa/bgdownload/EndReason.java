package com.belmeno.mgpa.bgdownload;

/**
 * Why a job ended, exposed through PreDownloadJobInfo.endReason.
 */
@Keep
public enum EndReason {

    NONE,

    /**
     * 没有任务
     */
    NO_TASKS,

    /**
     * 获取任务失败
     */
    FETCH_TASKS_FAIL,

    /**
     * 不允许
     */
    NO_ALLOW,

    /**
     * 稍后重试
     */
    DELAY_RETRY,

    /**
     * 无空间
     */
    NO_SPACE,

    /**
     * 网络不合适
     */
    INCORRECT_NETWORK,

    /**
     * 下载失败
     */
    DOWNLOAD_ERROR,

    /**
     * 下载完成
     */
    DOWNLOAD_COMPLETE,

    /**
     * APK过老, 版本太旧
     */
    APK_TOO_OLD
}
