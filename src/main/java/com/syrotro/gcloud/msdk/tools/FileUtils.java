/*
 * Instance helpers that find the app's storage folder and remove a folder tree.
 */
package com.syrotro.gcloud.msdk.tools;

import android.app.Activity;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;

import java.io.File;

/**
 * File helpers of the MSDK: its working folder and recursive delete.
 */
public class FileUtils {

    /**
     * The game's files folder, on external storage when asked for and available.
     */
    public String filePathForMSDK(boolean external) {
        Activity activity = MSDKPlatform.getActivity();
        if (activity == null) {
            // With no current activity the result is an empty path, not null.
            return "";
        }
        // getExternalFilesDir returns null when external storage is unavailable, and then the
        // internal files folder is used.
        File dir = external ? activity.getExternalFilesDir(null) : null;
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public boolean deleteDir(File dir) {
        // listFiles is null for a plain file, so a file is simply deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Stops at the first child that cannot be removed, leaving the remaining children
                // and the folder in place.
                if (!deleteDir(child)) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
}
