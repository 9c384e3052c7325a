/*
 * Blocking HTTP helpers built on HttpURLConnection. doGet and doPost send a request, read the
 * whole response body into memory and wrap it with the status code in a Response. The downloadFile
 * overloads stream a URL's body to a temporary file in the target directory, then rename it into
 * place. Each helper catches IOException itself instead of throwing, so callers see failure as a
 * Response status of HTTP_STATE_CODE_IO_ERROR with the exception text as content, or as a false
 * return. Streams are closed through CloseableUtils.closeIO, and close failures are only logged.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * -----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----自定义功能-----
 * <p>
 * 这是一个开放出来的类，用于进行http请求
 */
public class HttpUtils {
    /**
     * Put into Response.status when the request throws IOException, so it cannot be mistaken for a
     * real HTTP status, which is always positive.
     */
    public static final int HTTP_STATE_CODE_IO_ERROR = -1;  // 网络I/O错误，可能是没有网
    public static final int HTTP_STATE_CODE_SUCC = 0; // 请求成功的本地错误码

    /**
     * Result of doGet and doPost: status is the HTTP response code on success, or
     * HTTP_STATE_CODE_IO_ERROR with content holding the exception text when I/O failed.
     */
    public static class Response {
        public static final int HTTP_OK = 200;

        public int    status;
        public String content;

        public Response(int status, String content) {
            this.status = status;
            this.content = content;
        }
    }

    /** 使用http get方式进行请求，请求并返回结果
     * @param uri 请求的uri
     * @return http请求结果
     */
    public static Response doGet(Uri uri) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            // The Uri is turned back into text so java.net.URL can parse it; a malformed string
            // throws MalformedURLException, which is an IOException and lands in the catch.
            URL url = new URL(uri.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            // HttpURLConnection connects lazily here; for a 4xx or 5xx response getInputStream
            // throws, so such replies reach the catch with status -1 rather than their real code.
            inputStream = conn.getInputStream();
            byte[] buffer = new byte[4096];
            outputStream = new ByteArrayOutputStream();
            int len;
            // read returns -1 at end of stream, ending the loop; the body is accumulated in full,
            // so a large response is held entirely in memory.
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            // The body bytes are decoded with the platform default charset, which is UTF-8 on
            // Android.
            return new Response(conn.getResponseCode(), outputStream.toString());
        } catch (IOException e) {
            MSDKPopupLog.e("doGet failed: " + e.toString());
            return new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally {
            // Runs on every path, including when the streams are still null because opening
            // failed; a close error is logged and does not change the returned Response.
            try {
                CloseableUtils.closeIO(inputStream, outputStream);
            } catch (IOException e) {
                MSDKPopupLog.e("doGet, closeIO failed: " + e.toString());
            }
        }
    }

    /** 使用http post方式进行请求，请求并返回结果
     * @param uri 请求的uri
     * @param content 要post的内容, 内容已经提前编码好
     * @return http请求结果
     */
    public static Response doPost(Uri uri, String content) {
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        try {
            URL url = new URL(uri.toString());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // setDoOutput must be true before getOutputStream is called, otherwise the connection
            // refuses to send a body.
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            // 设置Header
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conn.connect();

            // 设置post body
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), "UTF-8"));
            // content is sent exactly as given and encoded as UTF-8 to match the declared charset;
            // the caller must have encoded it beforehand.
            out.write(content);

            // The writer must be closed before the response is read: closing flushes the
            // BufferedWriter and ends the request body, so without it the server may not receive
            // the full content.
            try {
                // 关闭流写入
                CloseableUtils.closeIO(out);
            } catch (IOException e) {
                MSDKPopupLog.e("doPost, close writer failed: " + e.toString());
            }

            // From here the flow matches doGet: error statuses throw and are reported as
            // HTTP_STATE_CODE_IO_ERROR.
            inputStream = conn.getInputStream();
            byte[] buffer = new byte[4096];
            outputStream = new ByteArrayOutputStream();
            int len;
            while ((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            return new Response(conn.getResponseCode(), outputStream.toString());
        } catch (IOException e) {
            MSDKPopupLog.e("doPost failed: " + e.toString());
            return new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally {
            try {
                CloseableUtils.closeIO(inputStream, outputStream);
            } catch (IOException e) {
                MSDKPopupLog.e("doPost, closeIO failed: " + e.toString());
            }
        }
    }

    /** 下载远程文件
     * @param uri 文件的远程地址
     * @param filePath 写入文件路径
     * @return true-写入成功
     */
    public static boolean downloadFile(Uri uri, String filePath) {
        return downloadFile(uri, new File(filePath));
    }

    /** 下载远程文件
     * @param uri 文件的远程地址
     * @param descFile 要写入本地的文件
     * @return true-写入成功
     */
    public static boolean downloadFile(Uri uri, File descFile) {
        // A bare file name such as "a.png" has a null parent, so the three-argument overload
        // rejects it as an empty outDir and returns false.
        return downloadFile(uri, descFile.getParent(), descFile.getName());
    }

    /** 下载远程文件
     * @param uri 文件的远程地址
     * @param outDir 本地要写入的目录
     * @param fileName 要写入本地的文件名
     * @return true-写入成功
     */
    public static boolean downloadFile(Uri uri, String outDir, String fileName) {
        InputStream is = null;
        File tmpFile = null;
        FileOutputStream fos = null;

        // Argument checks log and return false instead of throwing.
        if (uri == null) {
            MSDKPopupLog.e("downloadFile failed: uri is null!");
            return false;
        }
        if (TextUtils.isEmpty(outDir)) {
            MSDKPopupLog.e("downloadFile failed: outDir is empty!");
            return false;
        }
        if (TextUtils.isEmpty(fileName)) {
            MSDKPopupLog.e("downloadFile failed: fileName is empty!");
            return false;
        }

        // Missing directories are created together with all their parents.
        File dirFile = new File(outDir);
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                MSDKPopupLog.e("downloadFile failed: can not mkdirs dir");
                return false;
            }
        }

        try {
            URL url = new URL(uri.toString());
            is = url.openConnection().getInputStream();
            // Data goes to a temporary name in the same directory, made by putting the current
            // time in milliseconds before fileName (for example <millis>banner.png), so a partial
            // download never overwrites the target.
            tmpFile = new File(outDir, System.currentTimeMillis() + fileName);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            if (!tmpFile.createNewFile()) {
                MSDKPopupLog.e("downloadFile failed: can not create tmpFile");
                return false;
            }
            fos = new FileOutputStream(tmpFile);

            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4 KB chunks straight to disk, so file size is not limited by memory.
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        } catch (IOException e) {
            MSDKPopupLog.e("downloadFile failed: " + e.toString());
            // A failed transfer deletes the partial temp file before returning false.
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
            return false;
        } finally {
            try {
                CloseableUtils.closeIO(is, fos);
            } catch (IOException e) {
                MSDKPopupLog.e("closeIO failed: " + e.toString());
            }
        }
        // Reached only when the try block finished without returning, so tmpFile is set here.
        if (!tmpFile.exists()) {
            // 下载失败
            return false;
        }
        // 下载成功，重命名下载到的文件
        if (!tmpFile.renameTo(new File(outDir, fileName))) {
            MSDKPopupLog.e("downloadFile failed: can not rename tmpFile");
            tmpFile.delete();
            return false;
        }
        // After a successful rename the temp path no longer exists, so this delete leaves the
        // target file untouched.
        tmpFile.delete();
        return true;
    }
}
