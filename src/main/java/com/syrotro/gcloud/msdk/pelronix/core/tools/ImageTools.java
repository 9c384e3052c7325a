/*
 * Turns base64-encoded images into files or bitmaps and pairs them with a caller's list of image
 * URIs. Each convertBase64ToImage overload works on a new thread and calls its callback on that
 * thread. The two file-based overloads first write each decoded image to the matching entry of
 * paths through the list form of saveBitmap. They then give the n-th entry of allUris that matches
 * Patterns.WEB_URL the n-th image. imageCompress scales a bitmap down to fit a square bound.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.Patterns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ImageTools {
    public interface IGetImagePathCallback {
        void onSuccess(ArrayList<String> paths);

        void onError(String errMsg);
    }

    public interface IGetBitmapCallback {
        void onSuccess(HashMap<String, Bitmap> bitmapHashMap);

        void onError(String errMsg);
    }

    public interface IGetImagePathAndBitmapCallback {
        void onSuccess(HashMap<String, String> allImagePaths, HashMap<String, Bitmap> bitmapHashMap);

        void onError(String errMsg);
    }

    public static void convertBase64ToImage(final ArrayList<String> base64Arr, final ArrayList<String> paths, final ArrayList<String> allUris, final IGetImagePathCallback getImagePathCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveBitmap(base64Arr, paths);
                } catch (Exception e) {
                    if (getImagePathCallback != null) {
                        getImagePathCallback.onError(e.getMessage());
                    }
                    return;
                }
                int index = 0;
                for (int i = 0; i < allUris.size(); i++) {
                    if (Patterns.WEB_URL.matcher(allUris.get(i)).matches()) {
                        allUris.set(i, paths.get(index));
                        index++;
                    }
                }
                if (getImagePathCallback != null) {
                    getImagePathCallback.onSuccess(allUris);
                }
            }
        }).start();
    }

    /**
     * Leaves allUris unchanged and returns two maps keyed by the original URI. One map gives the
     * local path (the saved file for a web URL, otherwise the URI itself); the other gives the
     * bitmap decoded from that path, or null where decodeFile cannot decode it. A duplicate URI
     * keeps only its last pairing.
     */
    public static void convertBase64ToImage(final ArrayList<String> base64Arr, final ArrayList<String> paths, final ArrayList<String> allUris, final IGetImagePathAndBitmapCallback getImagePathCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveBitmap(base64Arr, paths);
                } catch (Exception e) {
                    if (getImagePathCallback != null) {
                        getImagePathCallback.onError(e.getMessage());
                    }
                    return;
                }
                int index = 0;
                HashMap<String, String> allImagePaths = new HashMap<>();
                HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();
                for (int i = 0; i < allUris.size(); i++) {
                    String path = allUris.get(i);
                    if (Patterns.WEB_URL.matcher(allUris.get(i)).matches()) {
                        path = paths.get(index);
                        index++;
                    }
                    allImagePaths.put(allUris.get(i), path);
                    bitmapHashMap.put(allUris.get(i), BitmapFactory.decodeFile(path));
                }
                if (getImagePathCallback != null) {
                    getImagePathCallback.onSuccess(allImagePaths, bitmapHashMap);
                }
            }
        }).start();
    }

    /**
     * Writes nothing to disk: web-URL entries take the bitmaps decoded in memory, in order, and
     * every other entry is decoded as a local file path.
     */
    public static void convertBase64ToImage(final ArrayList<String> base64Arr, final ArrayList<String> paths, final ArrayList<String> allUris, final IGetBitmapCallback getBitmapCallback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap[] bitmapArray = new Bitmap[base64Arr.size()];
                try {
                    for (int i = 0; i < base64Arr.size(); i++) {
                        byte[] bytes = Base64.decode(base64Arr.get(i), Base64.DEFAULT);
                        bitmapArray[i] = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                } catch (Exception e) {
                    if (getBitmapCallback != null) {
                        getBitmapCallback.onError(e.getMessage());
                    }
                    return;
                }
                int index = 0;
                HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();
                for (int i = 0; i < allUris.size(); i++) {
                    String currentUri = allUris.get(i);
                    if (Patterns.WEB_URL.matcher(currentUri).matches()) {
                        bitmapHashMap.put(currentUri, bitmapArray[index]);
                        index++;
                    } else {
                        bitmapHashMap.put(currentUri, BitmapFactory.decodeFile(currentUri));
                    }
                }
                if (getBitmapCallback != null) {
                    getBitmapCallback.onSuccess(bitmapHashMap);
                }
            }
        }).start();
    }


    /**
     * Writes base64Arr[i] to paths[i] for each i. If writing any image throws, every existing file
     * named in paths is deleted, including ones written earlier in this call, and the exception is
     * rethrown. A string that Base64.decode rejects fails before this cleanup block.
     */
    private static void saveBitmap(ArrayList<String> base64Arr, ArrayList<String> paths) throws Exception {
        for (int i = 0; i < base64Arr.size(); i++) {
            byte[] bytes = Base64.decode(base64Arr.get(i), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            try {
                saveBitmap(bitmap, paths.get(i));
            } catch (Exception e) {
                for (String path : paths) {
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                throw e;
            }
        }
    }

    /**
     * Picks the format from the end of the path text: jpg or jpeg gives JPEG, webp gives WEBP,
     * anything else PNG, always at quality 100. The test is case-sensitive, so a name ending in
     * .JPG is written as PNG. On failure the partly written file is deleted and the exception
     * rethrown; a failure in close is only logged.
     */
    public static void saveBitmap(Bitmap bitmap, String pathStr) throws Exception {
        File file = new File(pathStr);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            if (pathStr.endsWith("jpg") || pathStr.endsWith("jpeg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            } else if (pathStr.endsWith("webp")) {
                bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fileOutputStream);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            }
            fileOutputStream.flush();
        } catch (Exception e) {
            File savePath = new File(pathStr);
            if (savePath.exists()) {
                savePath.delete();
            }
            throw e;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    MSDKLog.e("", "saveBitmap with error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * maxSize is the square root of the size argument, so 1,000,000 gives 1000. Scaling happens
     * only when a side exceeds it, by the smaller of the two ratios, so that both sides fit.
     */
    public static Bitmap imageCompress(Bitmap bitmap, int 当前图片的大小) {
        // 当前图片大小
        int size = 当前图片的大小;
        double maxSize = Math.sqrt((double) size);
        if (bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize) {
            // Example: a 2000 by 1000 bitmap with size 1,000,000 gives maxSize 1000 and scale
            // min(0.5, 1.0) = 0.5, so the result is 1000 by 500. A bitmap already within bounds
            // comes back as the same object.
            float scale = (float) Math.min(maxSize / bitmap.getWidth(), maxSize / bitmap.getHeight());
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

}
