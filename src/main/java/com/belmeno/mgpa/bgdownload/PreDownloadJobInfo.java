/*
 * Builds detached snapshots of a PreDownloadJob for listeners and getTasks callers: convertFrom
 * reads the job's summary fields and turns each package in its map into a PreDownloadPkgInfo.
 * Values are copied at call time, so later progress in the job shows only in a new snapshot. All
 * fields are public and mutable.
 */
package com.belmeno.mgpa.bgdownload;

import com.belmeno.mgpa.bgdownload.core.PreDownloadJob;
import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 把预下载任务, 转换为接口对外提供的描述信息
 */
@Keep
public class PreDownloadJobInfo {

    /**
     * One entry per package in the source job's map.
     */
    public List<PreDownloadPkgInfo> fileTasks;
    public EndReason endReason;
    public PreDownloadJobStatus status;
    public int retryDelaySeconds;
    public String jobSummary;

    private PreDownloadJobInfo(List<PreDownloadPkgInfo> fileTasks, EndReason endReason,
            PreDownloadJobStatus status, int retryDelaySeconds, String jobSummary) {
        this.fileTasks = fileTasks;
        this.endReason = endReason;
        this.status = status;
        this.retryDelaySeconds = retryDelaySeconds;
        this.jobSummary = jobSummary;
    }

    /**
     * List order follows the iteration order of getPkgMap().values(); an empty map yields an empty
     * list, and the list is new, so editing it leaves the job's map untouched.
     */
    public static PreDownloadJobInfo convertFrom(PreDownloadJob preDownloadJob) {
        Collection<PreDownloadPkg> pkgCollection = preDownloadJob.getPkgMap().values();
        List<PreDownloadPkgInfo> pkgInfoList = new ArrayList<>(pkgCollection.size());
        for (PreDownloadPkg pkg : pkgCollection) {
            pkgInfoList.add(PreDownloadPkgInfo.convertFrom(pkg));
        }

        return new PreDownloadJobInfo(
                pkgInfoList, preDownloadJob.getEndReason(),
                preDownloadJob.getStatus(),
                preDownloadJob.getRetryDelaySeconds(),
                preDownloadJob.getJobSummary()
        );
    }

    @Keep
    public static class PreDownloadPkgInfo {

        public String fileName;
        public long fileSize;
        public String md5;
        public long downloadSize;
        public int progress;
        public String folderPath;
        public PreDownloadPkg.DownloadStatus status;
        public String errorCode;

        public PreDownloadPkgInfo(String fileName, long fileSize, String md5, long downloadSize, int progress, String folderPath, PreDownloadPkg.DownloadStatus status, String errorCode) {
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.md5 = md5;
            this.downloadSize = downloadSize;
            this.progress = progress;
            this.folderPath = folderPath;
            this.status = status;
            this.errorCode = errorCode;
        }

        /**
         * fileName and folderPath come from getFileInfo(), downloadSize, progress and errorCode
         * from the package's public fields, the rest from getters.
         */
        public static PreDownloadPkgInfo convertFrom(PreDownloadPkg pkg) {
            return new PreDownloadPkgInfo(
                    pkg.getFileInfo().fileName,
                    pkg.getFileSize(),
                    pkg.getMd5(),
                    pkg.downloadSize,
                    pkg.progress,
                    pkg.getFileInfo().folderPath,
                    pkg.getStatus(),
                    pkg.errorCode);
        }
    }
}
