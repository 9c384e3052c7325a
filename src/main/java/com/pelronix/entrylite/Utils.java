/*
 * Static helpers for main-thread checks and dispatch, picking a cache directory, hashing a file to
 * MD5 hex, and reading text from assets or the file system. Read and hash failures are logged and
 * return null rather than throwing, so callers receive null on failure.
 */
package com.pelronix.entrylite;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 工具类
 *
 */
class Utils {
    /**
     * 在主线程调用传入的Runnable
     *
     * @param runnable
     *            Runnable类型
     *
     */
    public static void CallInMainThread(final Runnable runnable) {
        // On the main thread the runnable runs synchronously; otherwise it is posted and runs
        // later, so it may not have finished when this method returns.
        if (IsInMainThread()) {
            runnable.run();
        }
        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        }
    }

    /**
     * 获取应用程序cache目录
     *
     * @param context
     *            当前应用程序的context句柄
     * @return cache目录
     */
    public static String GetExternalCacheDir(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable; the internal
        // cache directory is used then.
        File f = context.getExternalCacheDir();
        if (null != f) {
            return f.getAbsolutePath();
        }
        else {
            return context.getCacheDir().getAbsolutePath();
        }
    }

    /**
     * 计算文件md5
     * <li>对文件进行计算并生成md5</li>
     * 
     * @param filename
     *            完整的文件名
     * @return 返回文件md5字符串
     */
    public static String HashFile(String filename) {
        try {
            InputStream fis = new FileInputStream(filename);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // The loop ends when read returns -1; a zero-length read is skipped instead of being
            // fed to the digest.
            while (numRead != -1) {
                numRead = fis.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            fis.close();

            StringBuilder sb = new StringBuilder();
            byte[] md5bytes = digest.digest();
            for (byte b : md5bytes) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving a
                // 32-character string; %02x keeps leading zeros, so byte 0x0a becomes "0a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        }
        catch (Exception e) {
            Logger.Error(String.format("HashFile failed, %s", e.getMessage()));
            return null;
        }
    }

    /**
     * 判断当前线程是否是应用程序的UI主线程
     *
     * @return 是否主线程
     */
    public static boolean IsInMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 读取assets文件
     * <li>读取assets中的文件</li>
     * 
     * @param context
     *            当前activity的context
     * @param filename
     *            assets文件名
     * @return 返回文件字符串
     */
    public static String ReadAssetFile(Context context, String filename) {
        try {
            InputStream is = context.getAssets().open(filename);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            // Decoded as UTF-8 whatever the platform default charset is.
            return new String(buffer, Charset.forName("UTF-8"));
        }
        catch (IOException e) {
            Logger.Error(String.format("ReadAssetFile failed, filename: %s, error: %s", filename, e.getMessage()));
            return null;
        }
    }

    /**
     * 读取普通文件
     * <li>读取系统中的文本文件</li>
     * 
     * @param filename
     *            完整的文件名
     * @return 返回文件字符串
     */
    public static String ReadSystemFile(String filename) {
        try {
            InputStream is = new FileInputStream(filename);
            // No charset is given, so the platform default is used for decoding.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            boolean first = true;
            while (true) {
                String line = rd.readLine();
                if (line == null) {
                    break;
                }
                // Lines are rejoined with single \n separators and no trailing newline, so a file
                // holding "a\r\nb\n" reads back as "a\nb".
                if (!first) {
                    sb.append('\n');
                }
                sb.append(line);
                first = false;
            }
            rd.close();
            return sb.toString();
        }
        catch (IOException e) {
            Logger.Error(String.format("ReadSystemFile failed, filename: %s, error: %s", filename, e.getMessage()));
            return null;
        }
    }
}
