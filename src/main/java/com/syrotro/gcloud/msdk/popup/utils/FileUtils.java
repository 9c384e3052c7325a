/*
 * Reads assets and files fully into memory and writes byte arrays to disk, turning IO failures
 * into a logged null or false instead of an exception. Both readers hand their stream to readAll,
 * which owns it and always closes it.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /** The asset's bytes, or null when it can't be read. */
    public static byte[] readAssets(Context context, String path) {
        try {
            // An asset that is not in the APK makes open throw IOException, which gives null just
            // like a failed read.
            return readAll(context.getAssets().open(path));
        } catch (IOException e) {
            MSDKPopupLog.e("readAssets " + path + " failed: " + e.toString());
            return null;
        }
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] read(File file) {
        try {
            // A missing file fails in the FileInputStream constructor with FileNotFoundException,
            // an IOException, so the result is null.
            return readAll(new FileInputStream(file));
        } catch (IOException e) {
            MSDKPopupLog.e("read " + file + " failed: " + e.toString());
            return null;
        }
    }

    /** Writes the file whole, making its folder first. */
    public static boolean write(String path, byte[] data) {
        File file = new File(path);
        File parent = file.getParentFile();
        // mkdirs is tried only when the folder is absent; a path with no parent is written
        // relative to the working directory.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            MSDKPopupLog.e("write " + path + " failed: can not mkdirs");
            return false;
        }
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so afterwards the file holds exactly
            // data.
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            MSDKPopupLog.e("write " + path + " failed: " + e.toString());
            return false;
        } finally {
            try {
                CloseableUtils.closeIO(out);
            } catch (IOException e) {
                MSDKPopupLog.e("write closeIO failed: " + e.toString());
            }
        }
    }

    /**
     * Closes in even when reading fails, so callers must not reuse the stream.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Loops until read returns -1; the 4096-byte buffer limits each chunk, not the file
            // size.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            CloseableUtils.closeIO(in);
        }
    }
}
