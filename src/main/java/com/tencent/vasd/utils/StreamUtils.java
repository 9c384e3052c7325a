/*
 * Reads an InputStream to its end in 1024-byte chunks, closes it and returns all bytes read; an
 * empty stream yields an empty array.
 */
package com.tencent.vasd.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    /*
     *通过流获取最终的byte数组内容
     */
    public static byte[] streamToBytes(final InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(b)) > -1) {
            out.write(b, 0, len);
        }
        out.flush();
        inputStream.close();
        return out.toByteArray();
    }
}
