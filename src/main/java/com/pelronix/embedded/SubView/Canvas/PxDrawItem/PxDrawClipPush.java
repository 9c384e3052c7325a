/*
 * Draw command that opens a clip region. UpdateData reads the matrix, rect and radii from the
 * command bytes, and OnDraw saves the canvas and applies the clip under that matrix. OnDraw leaves
 * one save level open, and PxDrawClipPop later restores it.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;

/**
 * Saves the canvas and clips it to a rect, rounded by the first corner's radii; the matching
 * PxDrawClipPop restores it. Payload: matrix 24 bytes, rect 16, radius 32, as in PxDrawFillRect.
 */
public class PxDrawClipPush extends PxDrawBase implements PxDrawItemBase {
    private Matrix mMatrix = new Matrix();
    private Rect mRect = new Rect();
    private float[] mRadius = new float[] {0,0,0,0,0,0,0,0};
    private Path mClipPath = new Path();

    @Override
    public int OnDraw(Canvas canvas) {
        // The save comes before the try, so a failed clip still leaves one level for the pop to
        // restore.
        canvas.save();
        try {
            // The clip is set in the item's space; the matrix in force before it is put back.
            Matrix oldMatrix = canvas.getMatrix();
            canvas.setMatrix(mMatrix);
            // Only the first corner's x and y radii are used, for every corner; for example, radii
            // 8 and 8 round all four corners by 8.
            if (mRadius[0] > 0 || mRadius[1] > 0) {
                mClipPath.reset();
                mClipPath.addRoundRect(mRect.left, mRect.top, mRect.right, mRect.bottom, mRadius[0], mRadius[1], Path.Direction.CW);
                canvas.clipPath(mClipPath);
            } else {
                canvas.clipRect(mRect);
            }
            canvas.setMatrix(oldMatrix);
        } catch (Exception e) {
            PxLog.Error(String.format("ClipPush err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] src, int offset) {
        Reset(offset);
        // The Parse calls take no offset, so they read on in sequence from where Reset placed
        // them; their order must match the payload layout.
        ParseMatrix(mMatrix, src);
        ParseRect(mRect, src);
        ParseRadius(mRadius, src);
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        // Command number 2.
        return 2;
    }
}
