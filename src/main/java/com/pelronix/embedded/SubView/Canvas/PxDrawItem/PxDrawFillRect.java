/*
 * Draws a filled rectangle, rounded when a radius is given. UpdateData reads a matrix, rect, color
 * and radius array from the buffer and returns the bytes used: 24 + 16 + 4 + 32 = 76. OnDraw later
 * fills the stored rect with that color under the stored matrix.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import com.pelronix.embedded.PxLog;

public class PxDrawFillRect extends PxDrawBase implements PxDrawItemBase
{
	private Matrix mMatrix = new Matrix();
	private Rect mRect = new Rect();
	private Paint mPaint = new Paint();
	private float[] mRadius = new float[] {0,0,0,0,0,0,0,0};
	private int mColor = 0;
	private void DrawRect(Canvas canvas) {
		// The float-coordinate drawRoundRect overload needs API 21, and only radius values 0 and 1
		// are used, as x and y.
		if (HasRadius() && SupportRadius()) {
			mPaint.setAntiAlias(true);
			canvas.drawRoundRect(mRect.left, mRect.top, mRect.right, mRect.bottom,
					mRadius[0], mRadius[1], mPaint);
		} else {
			canvas.drawRect(mRect, mPaint);
		}
	}

	private boolean HasRadius() {
		return mRadius[0] > 0 || mRadius[1] > 0;
	}

	private boolean SupportRadius() {
		return Build.VERSION.SDK_INT >= 21;
	}

	@Override
	public int OnDraw(Canvas canvas) {
		// A rect with zero width or height draws nothing.
		if (mRect.width() == 0 || mRect.height() == 0) {
			return 0;
		}

		try {
			canvas.save();

			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mColor);
			// save and restore keep this matrix from reaching later items.
			canvas.setMatrix(mMatrix);
			DrawRect(canvas);
			canvas.restore();
		} catch (Exception e) {
			PxLog.Error(String.format("FillRect err: %s", e.getMessage()));
		}
		return 0;
	}

	@Override
	public int UpdateData(byte[] src, int offset)
	{
		Reset(offset);
		ParseMatrix(mMatrix, src);
		ParseRect(mRect, src);
		mColor = ParseColor(src);
		ParseRadius(mRadius, src);
		// The length is relative to offset, so the caller can step to the next item.
		return GetOffsetLength();
	}

	@Override
	public int Type()
	{
		return 7;
	}
}
