/*
 * Provides small file helpers: stream copying that closes both streams at the end, recursive
 * emptying or removal of a directory, and verbose logging of the entries in one fixed cache
 * directory.
 */
package com.tencent.vasd.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[512];
        for (int length; (length = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, length);
        }
        // Both streams are closed here only when copying finishes; if a read or write throws, they
        // stay open for the caller.
        in.close();
        out.close();
    }

    public static void deleteDirs(String dir, boolean containDir){
        if(TextUtils.isEmpty(dir)) return;
        File file = new File(dir);
        if(!file.exists()) return;
        File[] subFiles = file.listFiles();
        for(File subFile : subFiles) {
            if(subFile.isDirectory()){
                deleteDirs(subFile.getAbsolutePath(), containDir);
            } else {
                subFile.delete();
            }
        }
        // With containDir false, nested subdirectories are emptied but kept; with true, each
        // directory is removed after its contents.
        if(containDir) file.delete();
    }

    public static void printAllFiles(){
        String path = "/data/user/0/com.tencent.vasd/cache/custom";
        File dir = new File(path);
        if(!dir.exists() || !dir.isDirectory()) return;
        File[] files = dir.listFiles();
        for(File file : files){
            Log.v("path", file.getAbsolutePath());
        }
    }
}
