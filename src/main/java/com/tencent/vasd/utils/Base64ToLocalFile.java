/*
 * Decodes a base64 string, optionally carrying a data-URI style prefix, and writes the bytes to a
 * file in the given directory, creating the directory if needed. The file extension comes from a
 * marker found in the string, and the method returns the path it wrote.
 */
package com.tencent.vasd.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Base64ToLocalFile {

    /**
     * 将base64文件保存在本地
     */
    public static String saveBase64ToLocalFile(String base64, File path,
                                               String saveFileName) throws IOException {

        if (!path.exists()) {
            path.mkdirs();
        }

        byte[] decoderBytes = null;
        String suffix = ".jpg"; // 默认后缀
        // The first marker found among jpg;, jpeg; and png; anywhere in the string picks the
        // suffix, and .jpg stays when none occurs; for example, "data:image/png;base64,..." gives
        // .png.
        if (base64.indexOf("jpg;") > -1) {
            suffix = ".jpg";
        } else if (base64.indexOf("jpeg;") > -1) {
            suffix = ".jpeg";
        } else if (base64.indexOf("png;") > -1) {
            suffix = ".png";
        }
        FileOutputStream out = null;
        // 去掉base64后面的标示，得到不带标识的图片base64码
        if (base64.contains(",")) {
            String[] bases = base64.split(",");
            // Only a string with exactly one comma is cut down to its part after the comma; any
            // other string is decoded whole.
            if (bases.length == 2) {
                base64 = bases[1];
            }
        }

        decoderBytes = Base64.decode(base64, Base64.DEFAULT);

        File tempFile = new File(path.getPath() + File.separator + saveFileName
                + suffix);

        if (!tempFile.exists()) {// 文件不存在，创建
            tempFile.createNewFile();
        } else {
            tempFile.delete();
            tempFile.createNewFile();
        }

        out = new FileOutputStream(tempFile);
        out.write(decoderBytes);
        out.close();

        return path.getPath() + File.separator + saveFileName + suffix;
    }
}
