/*
 * Housekeeping around files: removes stale SDK files from the app's files dir by prefix and age,
 * and tests whether marker files exist.
 */
package com.tencent.gcloud.gpm.utils;

import android.content.Context;

import java.io.File;

public final class FileUtil {
    /** SDK files left in the files dir longer than this are removed at init. */
    private static final long MAX_AGE_MILLS = 7L * 24 * 60 * 60 * 1000;

    private FileUtil() {
    }

    public static void cleanSpace(Context context) {
        File[] files = context.getFilesDir().listFiles();
        // listFiles returns null on an I/O error or a missing directory, and then there is nothing
        // to clean.
        if (files == null) {
            return;
        }
        long now = System.currentTimeMillis();
        for (File file : files) {
            // Only plain files with the perfsight_ prefix are considered. For example, such a file
            // last modified 8 days ago exceeds 7 days and is deleted; one from 6 days ago stays.
            if (file.isFile() && file.getName().startsWith("perfsight_")
                    && now - file.lastModified() > MAX_AGE_MILLS) {
                GPMLogger.d("clean " + file.getName() + " " + file.delete());
            }
        }
    }

    /** A debug marker file in the device-wide temp directory. */
    public static boolean CheckDebugFile(String name) {
        return new File("/data/local/tmp/" + name).exists();
    }

    public static boolean checkFileExists(Context context, String fileName) {
        // getFileStreamPath resolves the name inside the app's files dir.
        return context.getFileStreamPath(fileName).exists();
    }
}
