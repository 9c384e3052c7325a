/*
 * Encodes a Bitmap as lossless PNG bytes, reached through a shared instance that is created on
 * first use.
 */
package com.tencent.vasd.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BmpUtils {
    private static BmpUtils mInstance = null;

    public static BmpUtils getInstance(){
        if(mInstance == null){
            mInstance = new BmpUtils();
        }
        return mInstance;
    }

    public byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress has read the pixels, so the returned bytes are
        // complete; when recycle is true, the caller must not use bmp afterwards.
        if (recycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
