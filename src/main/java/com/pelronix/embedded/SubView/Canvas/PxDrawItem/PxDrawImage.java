/*
 * Draws one bitmap record onto an Android Canvas, either as a single scaled image, tiled along one
 * or both axes, or as a nine-slice border image. UpdateData reads the record from a byte buffer in
 * a fixed order, looks the bitmap up by id through PxCanvasMgr and caches its pixel size. OnDraw
 * later uses those fields: it applies the parsed matrix and an optional rounded clip, then chooses
 * slice or normal drawing. The drawing helpers share the pxTempDstRect and pxTempSrcRect scratch
 * rectangles, and each helper fills them right before its own draw call.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasImage;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

public class PxDrawImage extends PxDrawBase implements PxDrawItemBase {

    /**
     * Set only by UpdateData from the image registry; null or recycled makes OnDraw draw nothing.
     */
    private Bitmap mBitmap = null;
    /**
     * Replaces the canvas matrix during OnDraw rather than being combined with it.
     */
    private Matrix mMatrix = new Matrix();
    private Rect pxDstRect = new Rect();
    private Rect pxSrcRect = new Rect();
    /**
     * Scratch rectangles reused on every draw call to avoid allocation; DrawOneImage's tiling loop
     * also overwrites them, so they must not be passed to it as arguments when it tiles.
     */
    private Rect pxTempDstRect = new Rect();
    private Rect pxTempSrcRect = new Rect();
    private Paint mPaint = new Paint();

    /**
     * Reused rounded-rectangle clip, reset before each use.
     */
    Path mClipPath = new Path();

    /**
     * Slice insets filled by ParseImageSlice; DrawSliceImage uses sliceTopX as the left inset,
     * sliceBottomX as the right, sliceTopY as the top and sliceBottomY as the bottom.
     */
    SliceImage mSliceImage = new SliceImage();
    /**
     * Eight radius values from ParseRadius; OnDraw reads only the first two, as x and y radii for
     * every corner, and only when the first is positive.
     */
    private float[] mRadius = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f};

    private int mImageId = 0;
    private int mColor = 0;
    /**
     * Index into ImageRepeatType.values(); a value past the enum's length throws in
     * DrawNormalImage, and OnDraw's catch logs it.
     */
    private int mRepeate = 0;
    private int mAttachment = 0;

    private boolean mIsSliceImage = false;
    /**
     * Bitmap pixel size cached by UpdateData; used as the tile source size and for the aspect
     * ratio.
     */
    private int mSizeWidth = 0;
    private int mSizeHeight = 0;

    /**
     * Draws the bitmap into pxDstRect according to mRepeate. Every tiled mode clips to pxDstRect
     * and draws the whole bitmap into each tile. Tiles are shifted by the src origin, scaled from
     * src height to dst height, so tiles that overhang are hidden by the clip.
     */
    private void DrawNormalImage(Canvas canvas) {
        ImageRepeatType repeatType = ImageRepeatType.values()[mRepeate];
        if (repeatType == ImageRepeatType.NoRepeat) {
            canvas.drawBitmap(mBitmap, pxSrcRect, pxDstRect, mPaint);
        } else if (repeatType == ImageRepeatType.RepeatX){
            canvas.save();
            canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);
            // Tile height is the destination height plus src.top, and tile width keeps the bitmap
            // aspect ratio. Example: bitmap 100x50, dst 300x40 and src.top 10 give 100x50 tiles
            // and countX = 300/100+2 = 5; the two extra tiles cover the leftward offset and a
            // partial last tile.
            float ratio = ((float)mSizeWidth) / mSizeHeight;

            int sizeHeight = pxDstRect.height() + pxSrcRect.top;
            int sizeWidth = (int)(ratio * sizeHeight);
            // pxDstRect.width() / sizeWidth is integer division, so a partial tile is dropped
            // before the +2 margin is added.
            int countX = (int) Math.floor(pxDstRect.width() / sizeWidth) + 2;

            // Both offsets scale by dst height over src height. Example: src.left 20, src height
            // 60 and dst height 30 move every tile 10 pixels left.
            float offsetX = ((float)pxSrcRect.left / pxSrcRect.height()) * pxDstRect.height();
            float offsetY = ((float)pxSrcRect.top / pxSrcRect.height()) * pxDstRect.height();

            for (int i = 0; i < countX; i++) {
                int left = (int) (pxDstRect.left + i * sizeWidth - offsetX);
                int top = (int) (pxDstRect.top - offsetY);
                pxTempDstRect.set(
                        left,
                        top,
                        left + sizeWidth,
                        top + sizeHeight
                );
                pxTempSrcRect.set(
                        0,
                        0,
                        mSizeWidth,
                        mSizeHeight
                );
                DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
            }
            canvas.restore();
        } else if (repeatType == ImageRepeatType.RepeatY) {
            canvas.save();
            canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);
            // Mirrors RepeatX: tile width is the dst width plus src.left, tile height follows the
            // bitmap's height-to-width ratio, and tiles stack downward.
            float ratio = ((float)mSizeHeight) / mSizeWidth;

            int sizeWidth =  pxDstRect.width() + pxSrcRect.left;
            int sizeHeight = (int)(ratio * sizeWidth);

            int countY = (int) Math.floor(pxDstRect.height() / sizeHeight) + 2;
            float offsetX = ((float)pxSrcRect.left / pxSrcRect.height()) * pxDstRect.height();
            float offsetY = ((float)pxSrcRect.top / pxSrcRect.height()) * pxDstRect.height();
            for (int i = 0; i < countY; ++i) {

                int left = (int) (pxDstRect.left - offsetX);
                int top = (int) (pxDstRect.top + i * sizeHeight - offsetY);
                pxTempDstRect.set(
                        left,
                        top,
                        left + sizeWidth,
                        top + sizeHeight
                );
                pxTempSrcRect.set(
                        0,
                        0,
                        mSizeWidth,
                        mSizeHeight
                );
                DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
            }
            canvas.restore();
        } else if (repeatType == ImageRepeatType.RepeatXAndY) {
            canvas.save();
            canvas.clipRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom);
            // Tiles keep the bitmap's natural size here, so the dst size only sets how many rows
            // and columns are drawn.
            int sizeWidth = mSizeWidth;
            int sizeHeight = mSizeHeight;

            int countX = (int) Math.floor(pxDstRect.width() / sizeWidth) + 2;
            int countY = (int) Math.floor(pxDstRect.height() / sizeHeight) + 2;

            // The offsets are truncated to whole pixels once here, while the other modes truncate
            // each tile position.
            int offsetX = (int) (((float)pxSrcRect.left / pxSrcRect.height()) * pxDstRect.height());
            int offsetY = (int) (((float)pxSrcRect.top / pxSrcRect.height()) * pxDstRect.height());

            for (int i = 0; i < countY; i++) {
                for (int j = 0; j < countX; j++) {
                    int left = pxDstRect.left + j * sizeWidth - offsetX;
                    int top = pxDstRect.top + i * sizeHeight - offsetY;
                    pxTempDstRect.set(
                            left,
                            top,
                            left + sizeWidth,
                            top + sizeHeight
                    );
                    pxTempSrcRect.set(
                            0,
                            0,
                            mSizeWidth,
                            mSizeHeight
                    );
                    DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
                }
            }
            canvas.restore();
        }
    }

    /**
     * With NoRepeat, scales src into dst in a single draw. Any other repeat value tiles src at its
     * own size across both axes inside a dst clip, adding one extra column and row to cover the
     * clipped remainder; RepeatX and RepeatY are handled alike. Example: dst 160 wide and src 20
     * wide give 160/20+1 = 9 columns.
     */
    private void DrawOneImage(Canvas canvas, Rect dst, Rect src, ImageRepeatType repeat) {
        if (repeat == ImageRepeatType.NoRepeat) {
            canvas.drawBitmap(mBitmap, src, dst, mPaint);
        } else {
            canvas.save();
            canvas.clipRect(dst.left, dst.top, dst.right, dst.bottom);
            // A src width or height of 0 makes this division throw, and OnDraw's catch logs it.
            int countX = (int) Math.floor(dst.width() / src.width()) + 1;
            int countY = (int) Math.floor(dst.height() / src.height()) + 1;
            for (int i = 0; i < countY; i++) {
                for (int j = 0; j < countX; j++) {
                    int left = dst.left + src.width() * j;
                    int top = dst.top + src.height() * i;
                    pxTempDstRect.set(
                            left,
                            top,
                            left + src.width(),
                            top + src.height()
                    );
                    pxTempSrcRect.set(
                            src.left, src.top,
                            src.left + src.width(),
                            src.top + src.height()
                    );
                    DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
                }
            }
            canvas.restore();
        }
    }

    /**
     * Nine-slice drawing. The four corners are copied at their inset size. The four edges between
     * them are stretched or tiled according to mSliceImage.repeat, and the center is stretched
     * only in the Fill model. Corners are clamped to the destination size, while edges and the
     * center are skipped when the insets leave no room.
     */
    private void DrawSliceImage(Canvas canvas) {
        float pixelX = mSliceImage.sliceTopX;
        float pixelY = mSliceImage.sliceTopY;
        // Clamping keeps a corner inside a small destination; the source strip is cut to the same
        // size, so the corner is cropped, not scaled.
        if (pxDstRect.width() < pixelX) {
            pixelX = pxDstRect.width();
        }
        if (pxDstRect.height() < pixelY) {
            pixelY = pxDstRect.height();
        }
        pxTempDstRect.set(
                pxDstRect.left,
                pxDstRect.top,
                (int) (pxDstRect.left + pixelX),
                (int) (pxDstRect.top + pixelY)
        );
        pxTempSrcRect.set(
                pxSrcRect.left,
                pxSrcRect.top,
                (int) (pxSrcRect.left + pixelX),
                (int) (pxSrcRect.top + pixelY)
        );
        DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);

        pixelX = mSliceImage.sliceBottomX;
        pixelY = mSliceImage.sliceTopY;
        if (pxDstRect.width() < pixelX) {
            pixelX = pxDstRect.width();
        }
        if (pxDstRect.height() < pixelY) {
            pixelY = pxDstRect.height();
        }
        int dstLeft = (int) (pxDstRect.left + pxDstRect.width() - pixelX);
        int dstTop = pxDstRect.top;
        // The source x comes from the full sliceBottomX, not the clamped width, so a clamped right
        // corner shows the inner part of the source corner.
        int srcLeft = pxSrcRect.left + pxSrcRect.width() - mSliceImage.sliceBottomX;
        int srcTop = pxSrcRect.top;
        pxTempDstRect.set(
                dstLeft,
                dstTop,
                (int) (dstLeft + pixelX),
                (int) (dstTop + pixelY)
        );
        pxTempSrcRect.set(
                srcLeft,
                srcTop,
                (int) (srcLeft + pixelX),
                (int) (srcTop + pixelY)
        );
        DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);

        pixelX = mSliceImage.sliceTopX;
        pixelY = mSliceImage.sliceBottomY;
        if (pxDstRect.width() < pixelX) {
            pixelX = pxDstRect.width();
        }
        if (pxDstRect.height() < pixelY) {
            pixelY = pxDstRect.height();
        }
        dstLeft = pxDstRect.left;
        dstTop = (int) (pxDstRect.top + pxDstRect.height() - pixelY);
        srcLeft = pxSrcRect.left;
        srcTop = pxSrcRect.top + pxSrcRect.height() - mSliceImage.sliceBottomY;
        pxTempDstRect.set(
                dstLeft,
                dstTop,
                (int) (dstLeft + pixelX),
                (int) (dstTop + pixelY)
        );
        pxTempSrcRect.set(
                srcLeft,
                srcTop,
                (int) (srcLeft + pixelX),
                (int) (srcTop + pixelY)
        );
        DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);

        pixelX = mSliceImage.sliceBottomX;
        pixelY = mSliceImage.sliceBottomY;
        if (pxDstRect.width() < pixelX) {
            pixelX = pxDstRect.width();
        }
        if (pxDstRect.height() < pixelY) {
            pixelY = pxDstRect.height();
        }
        dstLeft = (int) (pxDstRect.left + pxDstRect.width() - pixelX);
        dstTop = (int) (pxDstRect.top + pxDstRect.height() - pixelY);
        srcLeft = pxSrcRect.left + pxSrcRect.width() - mSliceImage.sliceBottomX;
        srcTop = pxSrcRect.top + pxSrcRect.height() - mSliceImage.sliceBottomY;
        pxTempDstRect.set(
                dstLeft,
                dstTop,
                (int) (dstLeft + pixelX),
                (int) (dstTop + pixelY)
        );
        pxTempSrcRect.set(
                srcLeft,
                srcTop,
                (int) (srcLeft + pixelX),
                (int) (srcTop + pixelY)
        );
        DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);

        // These are the middle spans between the insets. Example: dst 200x100, src 60x60 and all
        // insets 20 give dstTopWidth 160, srcTopWidth 20, dstLeftHeight 60 and srcLeftHeight 20,
        // so a 20-pixel source strip fills 160 pixels of each horizontal edge.
        float dstTopWidth = pxDstRect.width() - mSliceImage.sliceTopX - mSliceImage.sliceBottomX;
        float srcTopWidth = pxSrcRect.width() - mSliceImage.sliceTopX - mSliceImage.sliceBottomX;

        float dstLeftHeight = pxDstRect.height() - mSliceImage.sliceTopY - mSliceImage.sliceBottomY;
        float srcLeftHeight = pxSrcRect.height() - mSliceImage.sliceTopY - mSliceImage.sliceBottomY;

        // Edges are passed as new Rect objects because a tiled DrawOneImage overwrites
        // pxTempDstRect and pxTempSrcRect while it loops.
        if (dstTopWidth > 0) {
            // top
            dstLeft = pxDstRect.left + mSliceImage.sliceTopX;
            dstTop = pxDstRect.top;
            srcLeft = pxSrcRect.left + mSliceImage.sliceTopX;
            srcTop = pxSrcRect.top;
            // Stretch scales the strip in one draw; any other repeat type tiles it at source size
            // and lets the dst clip trim the last tile.
            DrawOneImage(canvas,
                    new Rect(dstLeft, dstTop, (int) (dstLeft + dstTopWidth), dstTop + mSliceImage.sliceTopY),
                    new Rect(srcLeft, srcTop, (int) (srcLeft + srcTopWidth), srcTop + mSliceImage.sliceTopY),
                    (mSliceImage.repeat == BorderImageRepeatType.Stretch) ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatX
            );
            // bottom
            dstLeft = pxDstRect.left + mSliceImage.sliceTopX;
            dstTop = pxDstRect.top + pxDstRect.height()- mSliceImage.sliceBottomY;
            srcLeft = pxSrcRect.left + mSliceImage.sliceTopX;
            srcTop = pxSrcRect.top + pxSrcRect.height() - mSliceImage.sliceBottomY;
            DrawOneImage(canvas,
                    new Rect(dstLeft, dstTop, (int) (dstLeft + dstTopWidth), dstTop + mSliceImage.sliceBottomY),
                    new Rect(srcLeft, srcTop, (int) (srcLeft + srcTopWidth), srcTop + mSliceImage.sliceBottomY),
                    (mSliceImage.repeat == BorderImageRepeatType.Stretch) ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatX
            );
        }

        if (dstLeftHeight > 0) {
            // left
            dstLeft = pxDstRect.left;
            dstTop = pxDstRect.top + mSliceImage.sliceTopY;
            srcLeft = pxSrcRect.left;
            srcTop = pxSrcRect.top + mSliceImage.sliceTopY;
            DrawOneImage(canvas,
                    new Rect(dstLeft, dstTop, dstLeft + mSliceImage.sliceTopX, (int) (dstTop + dstLeftHeight)),
                    new Rect(srcLeft, srcTop, srcLeft + mSliceImage.sliceTopX, (int) (srcTop + srcLeftHeight)),
                    (mSliceImage.repeat == BorderImageRepeatType.Stretch) ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatY
            );
            // right
            dstLeft = pxDstRect.left + pxDstRect.width() - mSliceImage.sliceBottomX;
            dstTop = pxDstRect.top + mSliceImage.sliceTopY;
            srcLeft = pxSrcRect.left + pxSrcRect.width() - mSliceImage.sliceBottomX;
            srcTop = pxSrcRect.top + mSliceImage.sliceTopY;
            DrawOneImage(canvas,
                    new Rect(dstLeft, dstTop, dstLeft + mSliceImage.sliceBottomX, (int) (dstTop + dstLeftHeight)),
                    new Rect(srcLeft, srcTop, srcLeft + mSliceImage.sliceBottomX, (int) (srcTop + srcLeftHeight)),
                    (mSliceImage.repeat == BorderImageRepeatType.Stretch) ? ImageRepeatType.NoRepeat : ImageRepeatType.RepeatY
            );
        }

        // The center needs room on both axes and is left empty unless the model is Fill.
        if (dstTopWidth > 0 && dstLeftHeight > 0) {
            // center
            if (mSliceImage.model == BorderImageModel.Fill) {
                pxTempDstRect.set(
                        pxDstRect.left + mSliceImage.sliceTopX,
                        pxDstRect.top + mSliceImage.sliceTopY,
                        (int) (pxDstRect.left + mSliceImage.sliceTopX + dstTopWidth),
                        (int) (pxDstRect.top + mSliceImage.sliceTopY + dstLeftHeight));
                pxTempSrcRect.set(
                        pxSrcRect.left + mSliceImage.sliceTopX,
                        pxSrcRect.top + mSliceImage.sliceTopY,
                        (int) (pxSrcRect.left + mSliceImage.sliceTopX + srcTopWidth),
                        (int) (pxSrcRect.top + mSliceImage.sliceTopY + srcLeftHeight));
                DrawOneImage(canvas, pxTempDstRect, pxTempSrcRect, ImageRepeatType.NoRepeat);
            }
        }
    }

    /**
     * Slice mode needs all four insets to be non-zero; a single zero inset makes OnDraw fall back
     * to DrawNormalImage.
     */
    private boolean IsSliceValid() {
        if (mSliceImage.sliceTopX == 0 || mSliceImage.sliceTopY == 0) {
            return false;
        }
        if (mSliceImage.sliceBottomX == 0 || mSliceImage.sliceBottomY == 0) {
            return false;
        }
        return true;
    }

    /**
     * The float-coordinate Path.addRoundRect overload used for the rounded clip needs API level
     * 21, so older devices draw without rounding.
     */
    private boolean SupportRadius() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    public int OnDraw(final Canvas canvas) {
        // Recorded so the catch can unwind every save made below, including the nested one for the
        // rounded clip, if drawing throws midway.
        final int saveCount = canvas.getSaveCount();
        try {
            // A missing, recycled or empty bitmap returns before any save, so there is nothing to
            // restore.
            if (mBitmap == null || mBitmap.isRecycled()) {
                return 0;
            }
            int srcWidth = mBitmap.getWidth();
            int srcHeight = mBitmap.getHeight();
            if (srcWidth <= 0 || srcHeight <= 0) {
                return 0;
            }
            canvas.save();
            // setMatrix replaces whatever matrix the canvas had; the outer restore brings it back.
            canvas.setMatrix(mMatrix);

            mPaint.setAntiAlias(true);
            mPaint.setColor(mColor);

            // The clip is pushed in its own save so that it is popped before the outer restore.
            if (mRadius[0] > 0 && SupportRadius()) {
                mPaint.setAntiAlias(true);
                canvas.save();
                float radiusX = mRadius[0];
                float radiusY = mRadius[1];

                mClipPath.reset();
                mClipPath.addRoundRect(pxDstRect.left, pxDstRect.top, pxDstRect.right, pxDstRect.bottom,
                        radiusX, radiusY, Path.Direction.CW);
                canvas.clipPath(mClipPath);
            }

            // 拉伸
            mIsSliceImage = IsSliceValid();
            // Slice mode is chosen again on every draw from the current insets.
            if (mIsSliceImage) {
                DrawSliceImage(canvas);
            } else {
                DrawNormalImage(canvas);
            }

            // This must test the same condition as the save above, so that saves and restores stay
            // paired.
            if (mRadius[0] > 0 && SupportRadius()) {
                canvas.restore();
            }
            canvas.restore();
        } catch (Exception e) {
            canvas.restoreToCount(saveCount);
            PxLog.Error(String.format("DrawImage err: %s", e.getMessage()));
        }
        // Returns 0 whether drawing happened, was skipped or failed.
        return 0;
    }

    /**
     * Reads one image record starting at dataOffset. The Parse calls take only the buffer, so
     * their order fixes the record layout: id, matrix, dst rect, src rect, color, radii, slice
     * insets, then a repeat byte. Reordering them misreads every later field. The value of
     * GetOffsetLength is returned to the caller.
     */
    @Override
    public int UpdateData(byte[] heapData, int dataOffset) {
        Reset(dataOffset);
        mImageId = ParseInt(heapData);
        ParseMatrix(mMatrix, heapData);
        ParseRect(pxDstRect, heapData);
        ParseRect(pxSrcRect, heapData);
        mColor = ParseColor(heapData);
        ParseRadius(mRadius, heapData);
        ParseImageSlice(heapData, mSliceImage);
        mRepeate = ParseByte(heapData);
        // An unknown image id leaves the previous bitmap and its sizes in place. An image without
        // pixels yet leaves no bitmap, and OnDraw skips it.
        PxCanvasImage canvasImage = PxCanvasMgr.Ptr().GetImageById(mImageId);
        if (null != canvasImage) {
            mBitmap = canvasImage.GetBitmap();
        }
        // Sizes update only when a bitmap was found, so an image without a bitmap keeps the old
        // sizes while mBitmap becomes null.
        if (null != canvasImage && null != mBitmap) {
            mSizeWidth = mBitmap.getWidth();
            mSizeHeight = mBitmap.getHeight();
        }
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        return 6;
    }

}
