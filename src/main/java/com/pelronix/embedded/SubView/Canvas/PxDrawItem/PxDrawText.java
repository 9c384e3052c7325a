/*
 * Parses one text draw command and fills the string onto an Android Canvas with a paint taken from
 * a font registered under an id. UpdateData reads the font id, a length-prefixed text, the
 * transform, the text rectangle, a color and further float and color values in a fixed byte order.
 * OnDraw looks the font up through PxCanvasMgr on every call, which also refreshes the vertical
 * offset it uses, then draws at the rectangle's left and top plus that offset.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxCanvasFont;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;

import java.util.Arrays;

public class PxDrawText extends PxDrawBase implements PxDrawItemBase {

    private Matrix mMatrix = new Matrix();
    private Rect mTextRect = new Rect();
    private String mDrawText = "";

    private int mColor = 0;
    private int mFontId = 0;
    private float mBlur = 0.0f;
    private float mTextOffset = 0.0f;
    private float mSpacing = 0.0f;
    private float mStrokeWidth = 0.0f;
    private int mStrokeColor = 0;

    /**
     * Returns null for an unknown font id; as a side effect it stores the font's offset, so it
     * must run before drawText reads mTextOffset.
     */
    private Paint GetPaintByFontId() {
        PxCanvasFont curFont = PxCanvasMgr.Ptr().GetFontById(mFontId);
        if (curFont != null) {
            mTextOffset = curFont.GetOffset();
            Paint fontPaint = curFont.GetFontPaint();
            return fontPaint;
        }
        return null;
    }

    @Override
    public int Type() {
        return 4;
    }

    @Override
    public int OnDraw(Canvas canvas) {
        try {
            Paint fontPaint = GetPaintByFontId();
            // With no font for mFontId nothing is drawn and 0 is still returned.
            if (fontPaint != null) {
                canvas.save();
                canvas.setMatrix(mMatrix);
                fontPaint.setStyle(Paint.Style.FILL);
                fontPaint.setColor(mColor);
                // The y argument is the text baseline: top 20 with a font offset of 12 draws on
                // baseline 32.
                canvas.drawText(mDrawText, mTextRect.left, mTextRect.top + mTextOffset, fontPaint);
                canvas.restore();
            }
        } catch (Exception e) {
            PxLog.Error(String.format("DrawText err: %s", e.getMessage()));
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] dataBytes, int Offset) {
        // At least 62 bytes must remain after Offset or nothing is parsed.
        if (ValidLen(dataBytes.length - Offset)) {
            Reset(Offset);
            mFontId = ParseInt(dataBytes);
            int currentSize = ParseInt(dataBytes);
            // The strict check rejects a string that ends exactly at the buffer end; on rejection
            // mDrawText keeps its previous value. new String uses the platform default charset.
            if (mOffset + currentSize < dataBytes.length) {
                mDrawText = new String(Arrays.copyOfRange(dataBytes, mOffset, mOffset + currentSize));
            } else {
                PxLog.Error("DrawText parse error   strLen:" + (mOffset + currentSize) + " < data.length:" + dataBytes.length);
            }
            // The cursor advances by the declared length even when the text was rejected, so later
            // fields are read at the same offsets as in the accepted case.
            mOffset += currentSize;
            ParseMatrix(mMatrix, dataBytes);
            ParseRect(mTextRect, dataBytes);
            mColor = ParseColor(dataBytes);
            mBlur = ParseFloat(dataBytes);
            mSpacing = ParseFloat(dataBytes);
            mStrokeWidth = ParseFloat(dataBytes);
            mStrokeColor = ParseColor(dataBytes);
            return GetOffsetLength();
        } else {
            PxLog.Error("Draw Text Error len:" + dataBytes.length);
            // Short input returns 10 instead of the length from GetOffsetLength and leaves all
            // fields unchanged.
            return 10;
        }
    }

    private boolean ValidLen(int len) {
        return len > 61;
    }


}
