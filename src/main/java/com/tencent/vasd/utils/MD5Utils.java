/*
 * Computes MD5 digests as hex strings for text, for an input stream and for a resource fetched
 * over HTTP. The stream variant copies the stream into a temporary file and digests that file,
 * while the URL variant digests the response body as it arrives. Both return lowercase hex, or
 * null on failure. The text variants return uppercase hex by default, or an empty string on
 * failure.
 */
package com.tencent.vasd.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * 16进制字符串转换
     * 大写 or 小写
     *
     * @param bArray      传入byte数组
     * @param toUpperCase 是否大写转换
     */
    public static String bytesToHex(byte[] bArray, boolean toUpperCase) {
        StringBuffer sb = new StringBuffer();

        int tempInt = 0;
        for (int i = 0; i < bArray.length; i++) {
            tempInt = bArray[i];
            // Java bytes are signed, so negative values are shifted into 0..255: -1 becomes 255,
            // printed as "ff".
            if (tempInt < 0) {
                tempInt = 256 + tempInt;
            }
            // Values below 16 print as a single hex digit, so a zero is prefixed to keep two
            // characters per byte: 10 becomes "0a".
            if (tempInt < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(tempInt));
        }

        if (toUpperCase) {
            return sb.toString().toUpperCase();
        } else {
            return sb.toString().toLowerCase();
        }
    }

    /**
     * 计算文件对应的MD5值
     */
    public static String getFileMD5(InputStream is) {
        String value = null;
        // The whole input is copied to a temporary file before digesting, so the stream is read to
        // its end and is not closed here.
        try {
            // 获取文件md5值
            MessageDigest digester = MessageDigest.getInstance("MD5");

            // 先把流写入临时文件
            FileInputStream fis = MD5Utils.converToFileInputStream(is);
            byte[] bytes = new byte[1024 * 8];
            int len = 0;
            while ((len = fis.read(bytes)) != -1) {
                digester.update(bytes, 0, len);
            }
            fis.close();
            byte[] array = digester.digest();
            StringBuilder sb = new StringBuilder();
            for (byte item : array) {
                // Adding 0x100 forces a three-digit hex form, and substring(1) drops its leading
                // 1: byte 0x0a becomes "10a", then "0a".
                sb.append(Integer.toString((item & 0xff) + 0x100, 16).substring(1));
            }
            value = sb.toString();

        } catch (NoSuchAlgorithmException | IOException ex) {
            // Failures are only printed, so callers see null.
            System.out.println("cal md5 error: " + ex.getLocalizedMessage());
        }
        return value;
    }

    private static FileInputStream converToFileInputStream(InputStream is)
            throws IOException {
        File tempFile = File.createTempFile("temp", ".tmp");// 创建临时文件
        // deleteOnExit only queues removal for when the runtime exits, so every call leaves a
        // temporary file behind until then.
        tempFile.deleteOnExit();// 当jvm退出时 删除临时文件
        FileOutputStream fos = new FileOutputStream(tempFile);// 向临时文件中写入数据
        try {
            byte[] b = new byte[1024];
            int n;
            while ((n = is.read(b)) != -1) {
                fos.write(b, 0, n);
            }
        } finally {
            fos.close();
        }
        return new FileInputStream(tempFile);
    }

    /**
     * Defaults to uppercase hex.
     */
    public static String getMD5(String content) {
        return getMD5(content, true);
    }

    /**
     * MD5 加码，可以设置大小写
     *
     * @param content       传入的加码字符串
     * @param isCapitalized 是否大写
     */
    public static String getMD5(String content, boolean isCapitalized) {
        String md5 = "";
        // getBytes uses the platform default charset; a null content throws, which is caught here
        // and yields an empty string.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 一：选择md5算法标准对象
            byte[] bytes = md.digest(content.getBytes());
            // 二：执行消息摘要（把数据变成指纹）
            md5 = bytesToHex(bytes, isCapitalized);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * 计算URL所对应内容的MD5值
     */
    public static String getURLFileMD5(String urlPath) {
        String value = null;
        InputStream is = null;
        try {
            URL url = new URL(urlPath);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(3000);//连接的超时时间
            // The 3000 ms limit applies only to connecting. An HTTP error status makes
            // getInputStream throw, which ends in a null result.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/57.0.2987.110 Safari/537.36");

            is = conn.getInputStream();
            // 获取文件md5值
            MessageDigest digester = MessageDigest.getInstance("MD5");

            byte[] bytes = new byte[1024 * 8];
            int len = 0;
            while ((len = is.read(bytes)) != -1) {
                digester.update(bytes, 0, len);
            }
            is.close();
            byte[] array = digester.digest();
            StringBuilder sb = new StringBuilder();
            for (byte item : array) {
                sb.append(Integer.toString((item & 0xff) + 0x100, 16).substring(1));
            }
            value = sb.toString();

        } catch (NoSuchAlgorithmException | IOException ex) {
            System.out.println("cal md5 error: " + ex.getLocalizedMessage());
        } finally {
            try {
                if(is != null){
                    is.close();
                }
            } catch (IOException ex) {
                System.out.println("cal md5 error: " + ex.getLocalizedMessage());
                // An already computed digest is discarded when this final close fails.
                value = null;
            }
        }
        return value;
    }
}
