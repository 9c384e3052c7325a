/*
 * Extracts the lowercased file extension from a URL and looks up its MIME type through Android's
 * MimeTypeMap.
 */
package com.tencent.vasd.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

/**
 * 支持的文件类型
 */
public class MimeTypeMapUtils {
    /**
     * 获取链接最后的文件类型
     */
    public static String getFileExtensionFromUrl(String url) {
        url = url.toLowerCase();
        if (!TextUtils.isEmpty(url)) {
            int fragIndex = url.lastIndexOf('#');
            if (fragIndex > 0) {
                url = url.substring(0, fragIndex);
            }
            int queryIndex = url.lastIndexOf('?');
            if (queryIndex > 0) {
                url = url.substring(0, queryIndex);
            }
            int filenamePos = url.lastIndexOf('/');
            String filename = 0 <= filenamePos ? url.substring(filenamePos + 1) : url;
            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf('.');
                if (0 <= dotPos) {
                    return filename.substring(dotPos + 1);
                }
            }
        }
        return "";
    }

    /***
     * 获取文件类型
     */
    public static String getMimeTypeFromExtension(String extension) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        // Returns whatever the platform map gives, which is null for an unknown extension.
        return mimeTypeMap.getMimeTypeFromExtension(extension);
    }

}
