/*
 * Draws one straight-line record: UpdateData reads its matrix, stroke width, a type value, color
 * and two endpoints from the byte buffer in that order, and OnDraw strokes the line under the
 * parsed matrix.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.pelronix.embedded.PxLog;

public class PxDrawLine extends PxDrawBase implements PxDrawItemBase {

    private Matrix mMatrix = new Matrix();

    private Paint mPaint = new Paint();

    private float[] mPointStart = {0, 0};
    private float[] mPointEnd = {0, 0};

    private int mColor = 0;
    private int mWidth = 0;
    private int mType = 0;

    @Override
    public int OnDraw(Canvas canvas) {
        // Android treats a stroke width of 0 as a one-pixel hairline, so this early return is what
        // makes a zero width draw nothing.
        if (mWidth == 0) {
            return 0;
        }
        try {
            canvas.save();
            // setMatrix replaces the canvas matrix until the restore below.
            canvas.setMatrix(mMatrix);

            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mWidth);
            mPaint.setColor(mColor);
            canvas.drawLine(mPointStart[0], mPointStart[1], mPointEnd[0], mPointEnd[1], mPaint);

            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("DrawLine err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] heapData, int dataOffset) {
        Reset(dataOffset);
        ParseMatrix(mMatrix, heapData);
        mWidth = ParseInt(heapData);
        mType = ParseInt(heapData);
        mColor = ParseColor(heapData);
        ParsePoint(mPointStart, heapData);
        ParsePoint(mPointEnd, heapData);
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        return 8;
    }

}
