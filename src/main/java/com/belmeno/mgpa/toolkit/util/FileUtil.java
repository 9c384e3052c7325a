/*
 * Small file helpers that report failure as false or null instead of throwing.
 */
package com.belmeno.mgpa.toolkit.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {

    public static boolean createOrExistsDir(File dir) {
        // True when dir already is a folder or was just created along with its parents. False when
        // a plain file sits at that path.
        return dir != null && (dir.isDirectory() || (!dir.exists() && dir.mkdirs()));
    }

    public static boolean checkFileExsits(String path) {
        // True only for an existing regular file, so a folder path gives false.
        return path != null && new File(path).isFile();
    }

    /**
     * The whole file as UTF-8 text, or null when it can't be read.
     */
    public static String readFile(String path) {
        try {
            // A null path throws a NullPointerException rather than returning null, because only
            // IOException is caught.
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
