/*
 * Holds one image id and an Android ARGB_8888 bitmap built from raw 4-bytes-per-pixel data passed
 * to UpdateImage, and reports its size. Until a bitmap exists, width and height fall back to 10.
 * Clear recycles the bitmap, after which the sizes revert to that fallback.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Bitmap;

import com.pelronix.embedded.SubView.EPxPixelFormat;

public class PxCanvasImage {
    private int mWidth;
    private int mHeight;
    private int mImageId = 0;
    private Bitmap mBitmap = null;

    private int[] mColorBuffer;

    public PxCanvasImage(int imageId, String url) {
        mImageId = imageId;
    }

    /**
     * Skips a bitmap that is absent or already recycled; after recycling, the reference is dropped
     * so GetBitmap returns null.
     */
    public void Clear() {
        if (mBitmap == null) {
            return;
        }

        if (mBitmap.isRecycled()) {
            return;
        }

        mBitmap.recycle();
        mBitmap = null;
    }

    public Bitmap GetBitmap() {
        return mBitmap;
    }

    public int GetId() {
        return mImageId;
    }

    public int GetImageHeight() {
        if (mBitmap != null) {
            return mBitmap.getHeight();
        } else {
            return 10;
        }
    }

    public int GetImageWidth() {
        if (mBitmap != null) {
            return mBitmap.getWidth();
        } else {
            return 10;
        }
    }

    public Boolean IsImageExternal() {
        return false;
    }

    public boolean UpdateImage(int width, int height, int stride, EPxPixelFormat pixelFormat, byte[] data) {
        if (data == null || width <= 0 || height <= 0) {
            return false;
        }

        // Rejects sizes whose byte count would overflow int or exceed the buffer. For example, 2
        // by 3 pixels needs 24 bytes, so a 20-byte array returns false and leaves the current
        // bitmap in place.
        long pixelCount = (long) width * (long) height;
        if (pixelCount > Integer.MAX_VALUE / 4 || pixelCount * 4 > data.length) {
            return false;
        }

        mWidth = width;
        mHeight = height;

        mColorBuffer = new int[width * height];

        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mBitmap.setHasAlpha(true);

        int nColor;
        // Reads the pixels as tightly packed 4-byte groups in row order, and byte offset i fills
        // buffer slot i/4.
        for (int i = 0; i < mWidth * mHeight * 4; i += 4) {
            nColor = PxDrawUtil.GetColor(data[i], data[i + 1], data[i + 2], data[i + 3]);
            mColorBuffer[i / 4] = nColor;
        }

        mBitmap.setPixels(mColorBuffer, 0, mWidth, 0, 0, mWidth, mHeight);

        return mBitmap != null ? true : false;
    }

    public String ImageUrl() {
        return "";
    }
}
