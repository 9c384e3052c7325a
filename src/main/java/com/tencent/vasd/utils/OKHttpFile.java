/*
 * Opens a cached HTTP response body directly from a directory laid out like OkHttp's disk cache.
 * The source URL is hashed to an entry key, and the metadata file is scanned for a gzip content
 * encoding. The body file is then returned raw or through an inflating stream, and the caller must
 * close whatever stream is returned.
 */
package com.tencent.vasd.utils;

import android.text.TextUtils;

import okio.ByteString;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;

public class OKHttpFile {

    private static final int ENTRY_METADATA = 0;

    private static final int ENTRY_BODY = 1;

    public static InputStream getCacheFile(File dir, String source) {
        if (TextUtils.isEmpty(source)) return null;
        // The key is the lowercase hex MD5 of the UTF-8 source; the metadata file is key.0 and the
        // body file is key.1.
        String key = ByteString.encodeUtf8(source).md5().hex();
        File entryMeta = new File(dir.getAbsolutePath(), key + "." + ENTRY_METADATA);
        File entryBody = new File(dir.getAbsolutePath(), key + "." + ENTRY_BODY);
        // Returns null when the source is empty, when either file is missing, or when any reading
        // error occurs.
        if (entryMeta.exists() && entryBody.exists()) {
            try {
                BufferedReader metaReader = new BufferedReader(new FileReader(entryMeta), 1024);
                boolean isGzip = false;
                String temp = null;
                while ((temp = metaReader.readLine()) != null) {
                    // Any metadata line naming both Content-Encoding and gzip selects the
                    // gzip-inflated stream instead of the raw body file.
                    if (temp.contains("Content-Encoding") && temp.contains("gzip")) {
                        isGzip = true;
                        break;
                    }
                }
                metaReader.close();
                InputStream fileIs = new FileInputStream(entryBody);
                if (!isGzip) {
                    return fileIs;
                } else {
                    fileIs.close();
                    // For gzip, the body is reopened as an Okio source so GzipSource can inflate
                    // it, and the plain stream opened above is closed first.
                    Source fileSource = Okio.source(entryBody);
                    InputStream gzipIs = Okio.buffer(new GzipSource(fileSource)).inputStream();
                    return gzipIs;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
