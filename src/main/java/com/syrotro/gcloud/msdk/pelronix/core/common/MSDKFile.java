/*
 * Reads and writes files for the SDK: readAsset returns an asset's text, readFileWithReturnByte
 * returns raw bytes, and the readFile/writeFile pairs move file contents as strings. The
 * one-argument readFile and the two-argument writeFile both default to Base64, so text from
 * readFile(path) passed to writeFile(path, value) writes the same bytes back. Errors are caught
 * and logged through MSDKLog and reported by the return value rather than thrown: "" for string
 * reads, null for the byte read and false for writes, with the one exception noted at writeFile.
 */
package com.syrotro.gcloud.msdk.pelronix.core.common;

import android.content.Context;
import android.util.Base64;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @description   MSDK 文件读写工具类， 不仅支持不同场景下的资源、文件读写， 而且对文件的编码和解码方式有特有支持
 */
public class MSDKFile {
    /** MSDK 读取 Assets 资产文件中的数据
     * @param assetPath 资产文件的相对路径， 请注意是相对路径哦
     */
    public static String readAsset(Context context, String assetPath) {
        // Both guards return "", so a caller cannot tell a missing argument from an asset that
        // could not be read.
        if (context == null) {
            return "";
        }
        if (assetPath == null || assetPath.isEmpty()) {
            return "";
        }

        byte[] buffer = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(assetPath);
            // The buffer is sized from available(), the byte count the stream reports it can
            // supply without blocking, and is filled by a single read call.
            int lenght = is.available();
            buffer = new byte[lenght];
            int readCount = is.read(buffer);
            if(readCount == -1)  {
                MSDKLog.e("", "read file error");
            }
        } catch (Exception e) {
            MSDKLog.e("", "read file with error: " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MSDKLog.e("", "read file with close error: " + e.getMessage());
                }
            }
        }

        // buffer is non-null once allocation has succeeded, even if a later read threw; the bytes
        // are decoded with the platform default charset.
        if (buffer != null) {
            String jsData = new String(buffer);
            return jsData;
        }

        return "";
    }

    /**
     * Defaults to Base64 output, which matches writeFile(path, value), since that overload decodes
     * Base64 before writing.
     */
    public static String readFile(String path) {
        return readFile(path, true);
    }

    public static byte[] readFileWithReturnByte(String path) {
        // Failures here yield null rather than "", so callers must null-check; an exception thrown
        // before the buffer is allocated also leaves null.
        byte[] buffer = null;
        if (path == null || path.isEmpty()) {
            MSDKLog.e("", "readFileWithReturnByte error: file path is empty, return null");
            return null;
        }
        File file = new File(path);
        // Missing paths and directories are both rejected here, before any stream is opened.
        if (!file.exists() || !file.isFile()) {
            MSDKLog.e("", "readFileWithReturnByte error: file is not exist, return null");
            return null;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            int lenght = fileInputStream.available();
            buffer = new byte[lenght];
            int readCount = fileInputStream.read(buffer);
            if(readCount == -1)  {
                MSDKLog.e("", "read from file error");
            }
        } catch (Exception e) {
            MSDKLog.e("", "readFileWithReturnByte error: " + e.getMessage());
        } finally {
            if ( fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                    MSDKLog.e("", "readFileWithReturnByte error: " + e.getMessage());
                }
            }
        }
        return buffer;
    }

    public static boolean writeFile(String path, String value) {
        return writeFile(path, value, true);
    }

    /**
     * Copies the whole file into memory, then returns it either Base64-encoded or decoded with the
     * platform default charset; a null or missing path throws inside the try and so yields "".
     */
    public static String readFile(String path, boolean isBase64Encode) {
        FileInputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;
        String data = "";
        try {
            File file = new File(path);
            inputStream = new FileInputStream(file);
            outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read returns -1 at end of stream, which ends the loop; a 10000-byte file is copied
            // in chunks of 4096, 4096 and 1808 bytes.
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }
            if (isBase64Encode) {
                // Base64.DEFAULT wraps lines, so the two bytes "hi" become "aGk=" followed by a
                // newline, and an empty file gives "".
                data = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
            } else {
                data = outputStream.toString();
            }
        } catch (Exception e) {
            MSDKLog.e("", "read file with error: " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    MSDKLog.e("", "read file with close error: " + e.getMessage());
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    MSDKLog.e("", "read file with close error: " + e.getMessage());
                }
            }
        }

        return data;
    }

    /**
     * Opening the FileOutputStream creates or truncates the file before the value is decoded, so
     * invalid Base64 leaves the file empty and the method returns false.
     */
    public static boolean writeFile(String path, String value, boolean isBase64Encode) {
        FileOutputStream outputStream = null;
        // The File is built outside the try, so an exception from a null path reaches the caller
        // instead of producing false.
        File file = new File(path);
        try {
            outputStream = new FileOutputStream(file);
            if (isBase64Encode) {
                outputStream.write(Base64.decode(value, Base64.DEFAULT));
            } else {
                outputStream.write(value.getBytes());
            }
        } catch (Exception e) {
            MSDKLog.e("", "write file with error: " + e.getMessage());
            // The finally block still flushes and closes the stream after this early return.
            return false;
        } finally {
            // Errors from flush or close are only logged, so the method can still return true when
            // they occur.
            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    MSDKLog.e("", "write file finally error : " + e.getMessage());
                }
            }
        }
        return true;
    }
}
