/*
 * One listed file: its fixed URL, location, expected size and md5, plus status, progress and
 * error. The engine's worker writes those three and other threads read them through volatile
 * fields. getFile joins folderPath and fileName to give the path on disk.
 */
package com.belmeno.mgpa.bgdownload.core;

import java.io.File;

/**
 * One file of a pre-download job.
 */
public class PreDownloadPkg {

    public enum DownloadStatus {
        WAITING,
        DOWNLOADING,
        PAUSED,
        COMPLETE,
        FAILED
    }

    public static class FileInfo {

        public final String url;
        public final String fileName;
        public final String folderPath;

        public FileInfo(String url, String fileName, String folderPath) {
            this.url = url;
            this.fileName = fileName;
            this.folderPath = folderPath;
        }
    }

    public static final String ERROR_SIZE = "size_mismatch";
    public static final String ERROR_MD5 = "md5_mismatch";

    private final FileInfo fileInfo;
    /**
     * -1 when the task list gives no size; the size check and the per-file percent are then
     * skipped.
     */
    private final long fileSize;
    private final String md5;
    volatile DownloadStatus status = DownloadStatus.WAITING;
    public volatile long downloadSize;
    public volatile int progress;
    /**
     * Null while the file has no error. Otherwise it holds one of the constants above,
     * rename_fail, no_space or an exception class name.
     */
    public volatile String errorCode;

    public PreDownloadPkg(FileInfo fileInfo, long fileSize, String md5) {
        this.fileInfo = fileInfo;
        this.fileSize = fileSize;
        this.md5 = md5;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMd5() {
        return md5;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    File getFile() {
        return new File(fileInfo.folderPath, fileInfo.fileName);
    }
}
