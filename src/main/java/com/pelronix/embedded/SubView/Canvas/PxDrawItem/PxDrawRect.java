/*
 * Parses one rectangle-border draw command from a byte buffer and strokes it onto an Android
 * Canvas. UpdateData reads the transform, rectangle, four border widths, a line type, four colors
 * and corner radii in a fixed order, then SelectBorderType picks how the border is drawn. OnDraw
 * later reads only these fields, so UpdateData must run first; until then the rectangle is empty
 * and nothing is drawn.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxDrawUtil;

public class PxDrawRect extends PxDrawBase implements PxDrawItemBase {

    private Matrix mMatrix = new Matrix();
    private Rect mRect = new Rect();
    private Paint mPaint = new Paint();

    /**
     * Per-side widths; the Colorful branch of OnDraw treats index 0 as left, 1 as top, 2 as right
     * and 3 as bottom, while Round and Simple use only index 0.
     */
    private int[] mWidths = {0, 0, 0, 0};
    private int[] mColors = {0, 0, 0, 0};
    /**
     * Only the first two entries are read, as the x and y corner radius passed to drawRoundRect.
     */
    private float[] mRadius = {0, 0, 0, 0, 0, 0, 0, 0};

    private BorderType mBorderType = BorderType.Simple;


    private boolean HasRadius() {
        // A border counts as rounded when either the x or the y radius is positive.
        return mRadius[0] > 0.0f || mRadius[1] > 0.0f;
    }

    private void SelectBorderType() {
        // Round takes priority over per-side differences: a radius of 4 with widths {1,2,1,2} on
        // API 21+ gives Round, which strokes only width 0 and color 0. On older API levels the
        // same data falls through to Colorful.
        if (HasRadius() && SupportRoundBorder()) {
            mBorderType = BorderType.Round;
        } else if (PxDrawUtil.HasDiffElement(mWidths, 4) || PxDrawUtil.HasDiffElement(mColors, 4)) {
            mBorderType = BorderType.Colorful;
        } else {
            mBorderType = BorderType.Simple;
        }
    }

    private boolean SupportRoundBorder() {
        // The float-coordinate Canvas.drawRoundRect overload used in OnDraw exists only from API
        // 21.
        return Build.VERSION.SDK_INT >= 21;
    }

    @Override
    public int Type() {
        return 5;
    }

    @Override
    public int OnDraw(Canvas canvas) {
        // A zero-width or zero-height rectangle skips drawing and returns the same 0 as a
        // successful draw.
        if (mRect.width() == 0 || mRect.height() == 0) {
            return 0;
        }
        try {
            // save/restore bracket setMatrix, which replaces the canvas transform, so the previous
            // transform comes back after this item.
            canvas.save();
            canvas.setMatrix(mMatrix);
            mPaint.setStyle(Paint.Style.STROKE);
            if (mBorderType == BorderType.Round && SupportRoundBorder()) {
                if (mWidths[0] > 0) {
                    // A stroke is centered on its path, so insetting by half the width keeps it
                    // inside the rectangle: width 4 with left 10 puts the path at 12 and the
                    // stroke covers 10 to 14.
                    final float borderOff = mWidths[0] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[0]);
                    mPaint.setColor(mColors[0]);
                    // mPaint lives across draws, so anti-aliasing set here stays on for any later
                    // Simple or Colorful draw of this item.
                    mPaint.setAntiAlias(true);
                    canvas.drawRoundRect(
                            mRect.left + borderOff,
                            mRect.top + borderOff,
                            mRect.right - borderOff,
                            mRect.bottom - borderOff,
                            mRadius[0],
                            mRadius[1],
                            mPaint);
                }
            } else if (mBorderType == BorderType.Simple) {
                if (mWidths[0] > 0) {
                    final float borderOff = mWidths[0] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[0]);
                    mPaint.setColor(mColors[0]);
                    canvas.drawRect(mRect.left + borderOff, mRect.top + borderOff, mRect.right - borderOff, mRect.bottom - borderOff, mPaint);
                }
            } else if (mBorderType == BorderType.Colorful) {
                if (mWidths[0] > 0) {
                    final float borderOff = mWidths[0] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[0]);
                    mPaint.setColor(mColors[0]);
                    // In Colorful mode each side is a separate full-length line inset by its own
                    // half-width, so sides of different widths overlap at the corners.
                    canvas.drawLine(mRect.left + borderOff, mRect.top, mRect.left + borderOff, mRect.top + mRect.height(), mPaint);
                }
                if (mWidths[1] > 0) {
                    final float borderOff = mWidths[1] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[1]);
                    mPaint.setColor(mColors[1]);
                    canvas.drawLine(mRect.left, mRect.top + borderOff, mRect.left + mRect.width(), mRect.top + borderOff, mPaint);
                }
                if (mWidths[2] > 0) {
                    final float borderOff = mWidths[2] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[2]);
                    mPaint.setColor(mColors[2]);
                    // Right edge: the path sits half the right width inside left plus width.
                    canvas.drawLine(mRect.left - borderOff + mRect.width(), mRect.top, mRect.left + mRect.width() - borderOff, mRect.top + mRect.height(), mPaint);
                }
                if (mWidths[3] > 0) {
                    final float borderOff = mWidths[3] / 2.0f;
                    mPaint.setStrokeWidth(mWidths[3]);
                    mPaint.setColor(mColors[3]);
                    canvas.drawLine(mRect.left, mRect.top - borderOff + mRect.height(), mRect.left + mRect.width(), mRect.top - borderOff + mRect.height(), mPaint);
                }
            }
            canvas.restore();
        } catch (Exception e) {
            PxLog.Error(String.format("Draw Border err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] dataBytes, int Offset) {
        // The cursor starts at Offset, and the Parse calls below must follow the byte layout order
        // exactly, since each one continues where the previous stopped.
        Reset(Offset);
        ParseMatrix(mMatrix, dataBytes);
        ParseRect(mRect, dataBytes);
        ParseWidth(mWidths, dataBytes);
        ParseLineType(dataBytes);
        ParseColor(mColors, dataBytes);
        ParseRadius(mRadius, dataBytes);
        // Must come after widths, colors and radii are parsed, because it decides from their new
        // values.
        SelectBorderType();
        return GetOffsetLength();
    }
}
