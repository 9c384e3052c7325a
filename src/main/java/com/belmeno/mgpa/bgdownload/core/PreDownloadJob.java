/*
 * Holds one token's file entries and run state. The engine's worker writes them while other
 * threads read progress, which is why every mutable field is volatile or concurrent. Sizes and the
 * summary are summed again from the entries on each call.
 */
package com.belmeno.mgpa.bgdownload.core;

import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.PreDownloadJobStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The files of one token's task list, keyed by URL, and the state of their download.
 */
public class PreDownloadJob {

    final String token;
    /**
     * Keyed by the resolved file URL. A ConcurrentHashMap lets fetch replace entries while another
     * thread iterates over them.
     */
    final Map<String, PreDownloadPkg> pkgMap = new ConcurrentHashMap<>();
    volatile EndReason endReason = EndReason.NONE;
    volatile PreDownloadJobStatus status = PreDownloadJobStatus.JOB_CREATE;
    volatile int retryDelaySeconds;
    volatile String taskJson;

    PreDownloadJob(String token) {
        this.token = token;
    }

    public Map<String, PreDownloadPkg> getPkgMap() {
        return pkgMap;
    }

    public EndReason getEndReason() {
        return endReason;
    }

    public PreDownloadJobStatus getStatus() {
        return status;
    }

    public int getRetryDelaySeconds() {
        return retryDelaySeconds;
    }

    long getTotalSize() {
        // Each file of unknown size adds -1, so the total can fall below the real sum.
        long total = 0;
        for (PreDownloadPkg pkg : pkgMap.values()) {
            total += pkg.getFileSize();
        }
        return total;
    }

    long getDownloadedSize() {
        long size = 0;
        for (PreDownloadPkg pkg : pkgMap.values()) {
            size += pkg.downloadSize;
        }
        return size;
    }

    /**
     * E.g. "1/2 files, 300/500 bytes".
     */
    public String getJobSummary() {
        // Counts only COMPLETE entries; failed and paused files show up only in the byte counts.
        int done = 0;
        for (PreDownloadPkg pkg : pkgMap.values()) {
            if (pkg.status == PreDownloadPkg.DownloadStatus.COMPLETE) {
                done++;
            }
        }
        return done + "/" + pkgMap.size() + " files, " + getDownloadedSize() + "/" + getTotalSize() + " bytes";
    }
}
