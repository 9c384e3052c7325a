/*
 * Wraps a caller-supplied TextPaint together with a font id and size, sizing and antialiasing it
 * once, then reads metrics from its FontMetrics. Each getter handles a null paint by logging and
 * returning 1 instead of throwing.
 */
package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

import android.graphics.Paint;
import android.text.TextPaint;

import com.pelronix.embedded.PxLog;

//// 字体属性 与 字体Paint相关的运算
// TextPaint.setTextSize(newSize) 重新设置字体空间坐标系的物理长度，影响height,influence metrics
public class PxFontTextPaint {
    private TextPaint mTextPaint = new TextPaint();
    private int mIntFontId = -1;
    private int mIntFontSize = 16;
    public PxFontTextPaint(TextPaint aPaint, int fontId, int fontSize) {
        // The passed paint replaces the default one and the same object stays with the caller, so
        // the size set here is visible to them too.
        mTextPaint = aPaint;
        if (mTextPaint == null) {
            PxLog.Error ("PxFontTextPaint textPaint null");
        } else {
            mTextPaint.setTextSize(fontSize); //// 设置 字体空间坐标系的物理长度
            mTextPaint.setAntiAlias(true);
        }
        mIntFontId = fontId;
        mIntFontSize = fontSize;
    }

    public boolean beSupportDrawSpaces() {
        return false;
    }

    public int getFontAscent() {
        if (mTextPaint == null) {
            PxLog.Error ("getFontAscent mTextPaint null");
            return 1;
        }
        // Positive, unlike the negative descent kept by PxFontBitmap.
        return Math.abs((int) mTextPaint.getFontMetrics().ascent);
    }
    public int getFontDescent() {
        if (mTextPaint == null) {
            PxLog.Error ("GetFontDescent mTextPaint null");
            return 1;
        }
        // Kept positive here and truncated, e.g. 3.9 becomes 3.
        return (int) mTextPaint.getFontMetrics().descent;
    }
    public int getFontHeight() {
        if (mTextPaint == null) {
            PxLog.Error ("getFontHeight mTextPaint null");
            return 1;
        }
        // 返回 bottom - top
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float fDefLineHeight1 = fm.descent - fm.ascent;
        float fontheight2 = (fm.bottom - fm.top);
        // The top-to-bottom extent, larger than the descent-minus-ascent value above.
        return (int) fontheight2;
    }
    public int getOffset() {
        if (mTextPaint == null) {
            PxLog.Error ("getOffset mTextPaint null");
            return 1;
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Reduces to -top, the distance from the box top to the baseline.
        float yOffest = fm.bottom - fm.top - fm.bottom;
        return (int) yOffest;
    }
    public int getFontXHeight() {
        if (mTextPaint == null) {
            PxLog.Error ("GetFontDescent mTextPaint null");
            return 1;
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The ascent-to-descent line height, not the height of a lowercase x.
        float fontheight = fm.descent - fm.ascent;
        return (int) fontheight;
    }
    public int getFontId() { return mIntFontId; }

    public int getFontSize() { return mIntFontSize; }
    public TextPaint getTextPaint() { return mTextPaint; }
    public float textWidth(String drawText) {
        if (mTextPaint!=null) {
            return mTextPaint.measureText(drawText);
        }
        PxLog.Error ("textWidth mTextPaint null");
        return 1;
    }
}
