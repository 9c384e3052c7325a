/*
 * Holds one sized font as an Android TextPaint and answers metric queries from that paint's
 * current FontMetrics. The constructor sets size, antialiasing and typeface once; every getter
 * reads the paint again, so anything done to the paint returned by GetFontPaint changes later
 * results. Weight and the italic flag are stored alongside.
 */
package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.pelronix.embedded.SubView.EPxFontStyle;

public class PxCanvasFont
{
    // 字体ID
    private int mFontId = 0;
    // 字体大小
    private int mFontSize = 16;
    private String mFontName;
    private int mFontWeight = 400;
    private boolean mItalic = false;
    private TextPaint mFontPaint = new TextPaint();

    public PxCanvasFont(int nFontId, Typeface aTypeFace, String fontName, int nFontSize, int nWeight, int style, EPxFontStyle fontStyle) {
        mFontId = nFontId;
        mFontSize = nFontSize;
        mFontName = fontName;
        mFontPaint.setTextSize(nFontSize);
        mFontPaint.setAntiAlias(true);
        mFontPaint.setTypeface(aTypeFace);
        mFontWeight = nWeight;
        mItalic = fontStyle== EPxFontStyle.EPxFontStyleItalic;
    }

    /**
     * Only the id is reset; the paint and size stay usable.
     */
    public void Clear() { mFontId = 0; }

    /**
     * -mFontPaint.ascent().
     */
    public int GetFontAscent() { return Math.abs((int) mFontPaint.getFontMetrics().ascent); }

    /**
     * -mFontPaint.descent().
     */
    public int GetFontDescent() { return -Math.abs((int) mFontPaint.getFontMetrics().descent); }

    /**
     * 返回字体高度：bottom - top
     */
    public int GetFontHeight() {
        Paint.FontMetrics fm = mFontPaint.getFontMetrics();
        float fDefLineHeight = fm.descent - fm.ascent;
        // Uses the full top-to-bottom extent, which is taller than the descent-minus-ascent value
        // above; the int cast truncates, e.g. 18.75 becomes 18.
        float fontheight = (fm.bottom - fm.top);
        return (int) fontheight;
    }

    public boolean GetFontDrawSpaces() {
        return false;
    }

    public String GetFontName() { return mFontName; }

    public Paint GetFontPaint() { return mFontPaint; }

    public int GetFontSize() { return mFontSize; }

    /**
     * return -ascent() + descent().
     */
    public int GetFontXHeight() {
        Paint.FontMetrics fm = mFontPaint.getFontMetrics();
        // Despite the name, this is the line height from ascent to descent, e.g. ascent -14.8 and
        // descent 3.9 give 18.7, returned as 18.
        float fontheight = fm.descent - fm.ascent;
        return (int) fontheight;
    }

    public int GetId() { return mFontId; }

    /**
     * bottom - top - bottom.
     */
    public int GetOffset() {
        Paint.FontMetrics fm = mFontPaint.getFontMetrics();
        // The bottom terms cancel, leaving -top, the distance from the top of the font box down to
        // the baseline, e.g. top -16.9 gives 16.
        float yOffest = fm.bottom - fm.top - fm.bottom;
        return (int) yOffest;
    }

    /**
     * 获取文本的宽度
     */
    public float TextWidth(String text) { return mFontPaint.measureText(text); }
}
