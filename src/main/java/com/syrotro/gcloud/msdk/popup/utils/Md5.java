/*
 * Produces MD5 digests as 32-character lowercase hex strings, either of a string's bytes in the
 * platform default charset or of a file's contents read in chunks. Both methods log and return
 * null on any failure.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5计算类
 */
public class Md5 {

    /**
     * 计算字符串的md5
     * @param str 要计算md5的字符串
     * @return md5结果
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            // Signum 1 keeps the digest positive, and toString(16) then drops leading zeros, so a
            // digest starting with byte 0x0a gives 31 digits and one 0 is prepended below.
            BigInteger bi = new BigInteger(1, digest.digest());
            StringBuilder md5 = new StringBuilder(bi.toString(16));
            while (md5.length() < 32) {
                md5.insert(0, "0");
            }

            return md5.toString();
        } catch (Exception e) {
            MSDKPopupLog.e("md5File err: " + e.toString());
            return null;
        }
    }

    /**
     * 计算文件的md5
     */
    public static String md5File(File file)  {
        MessageDigest digest = null;
        RandomAccessFile in = null;

        try {
            digest = MessageDigest.getInstance("MD5");
            in = new RandomAccessFile(file, "r");
            // The file is hashed 2 MB at a time, so memory stays bounded for large files.
            byte[] buffer = new byte[1024 * 1024 * 2];   // 2M
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }

            BigInteger bi = new BigInteger(1, digest.digest());
            StringBuilder md5 = new StringBuilder(bi.toString(16));
            while (md5.length() < 32) {
                md5.insert(0, "0");
            }

            return md5.toString();
        } catch (Exception e) {
            MSDKPopupLog.e("md5File err: " + e.toString());
            return null;
        } finally {
            try {
                // Runs on success and failure alike so the file handle is released.
                CloseableUtils.closeIO(in);
            } catch (IOException e) {
                MSDKPopupLog.e("md5File closeIO err: " + e.toString());
            }
        }
    }
}
