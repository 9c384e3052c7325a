/*
 * Measures and rasterizes single glyphs of one typeface for a bitmap-font pipeline. The
 * constructor resolves the styled typeface, sets up a measuring paint at the units-per-em size so
 * its metrics read directly as design units, caches ascent and descent from it, and derives the
 * pixel scale. DesBuildGlyphBitmap turns a point size into a glyph box and advance, and
 * DrawTextToCanvas paints the glyph into a bitmap; both resize the drawing paint through
 * FixPixelFontSize so the ascent-to-descent extent fills the requested size. A reference count
 * tracks how many callers share the instance.
 */
package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;
import com.pelronix.embedded.SubView.EPxFontStyle;

import java.util.HashMap;
import java.util.Map;

/**
 *  PxFontBitmap
 *  字体： 该字体的一套ASC，每个ASC字符都有个基准点全为baselinePoint。 都在一条基准线上。 这样有助于理解文字的空间坐标系。
 *                            | 整个字体的中线       |
 *   __________________________|______________________|__ ^ 中心线的Top
 *   ^                        |                      | ^
 *   |                        |lt                    | |
 *   |                        |_____                 | |
 *   |                        |     | ^              | |
 *   |                        |     | |              | |
 *   |                        |     | |              | |
 *   |                        |     | |              | |
 *   |                        |_____| |              | |
 *   |                          <-->  |              | |
 *   |                          rb    |              | |
 *   |                        |                      | |
 *   |________________________baselinePoint___________|_|_______ baseline 基线  ^
 *    <----------------------> |                      |         | lineHeight   | mDesUnitsPerEm
 *   |                        |                      | |       v              |
 *   |                        |                      | | 中心线的bottom       |
 *                                                              v
 *   X轴整数方向向右，Y轴整数方向向下，即 基线到中心线的距离是 负数
 * */
public class PxFontBitmap {
    private Map<Integer, Integer> mMapUnicodeToGlyphIndex = new HashMap<Integer, Integer>();
    private Map<Integer, String> mMapUnicodeToString = new HashMap<Integer, String>();
    private int mIntFontId = 0;
    private Typeface mTypeFace = null;
    private TextPaint mTextPaintForInfo = new TextPaint();
    /**
     * The measuring paint's text size is set to this value, so 1000 means metrics are read from a
     * 1000-pixel font.
     */
    private int mIntDesUnitsPerEm = 1000;     //每个em包含多少空间单位, 通常正方形 1000相对于1, 10相对于 1, 100相对于1, 2048相对于1
    private int mIntDesDescent = 0;  // 基线baseline到字体底部的距离, 负数的空间坐标系坐标
    private int mIntDesAscent = 0;  // 基线baseline到基本高度的距离, baseline到字体边框顶部的距离

    // internal state
    private int mIntUsedRef = 0;

    // for create with font info.
    private float mNumPixelScale = 1.0f;   // mNumPixelScale = (GetDesAscent() - GetDesDescent()) / GetDesUnitsPerEm(), 用于修正绘制时的字号
    /**
     * Added to the cached ascent and subtracted from the active height; neither offset is assigned
     * anywhere else in this class, so both stay 0.
     */
    private int mIntAscentOffset = 0;
    private int mIntDescentOffset = 0;
    // for draw to canvas
    private TextPaint mTextPaintForDraw = new TextPaint();

    private  String mStrFontKey;
    public PxFontBitmap(int fontId, Typeface aTypeFace, String fontFamily, int weight, EPxFontStyle fontStyle) {
        mIntFontId = fontId;
        mStrFontKey = PxFontTypeFace.MakePxFontKey(fontFamily, weight, fontStyle);
        // A new instance starts owned by its creator, so the first decRef brings it to 0.
        mIntUsedRef = 1;
        boolean italic = fontStyle == EPxFontStyle.EPxFontStyleItalic;
        // With custom typeface support the weight is clamped (above 1000 becomes 1000, below 0
        // becomes 100) before the weight-and-italic create; MakePxFontKey applies the same
        // clamping, so the key matches the typeface.
        if (PxCanvasMgr.SupportCustomTypeFace()) {
            if (weight > 1000) {
                PxLog.Warn("PxCanvasFont nWeight more 1000, to 1000");
                weight = 1000;
            } else if (weight < 0) {
                PxLog.Warn("PxCanvasFont nWeight less 0, to 100");
                weight = 100;
            }
            mTypeFace = Typeface.create(aTypeFace, weight, italic);
        } else {
            // Otherwise only the four classic Typeface styles are used: weight under 450 gives
            // regular (0) or italic (2), anything higher bold (1) or bold italic (3), e.g. 600
            // italic gives 3.
            int iTypeFaceWeight = 0;
            if (weight < 450) {  // 定义为normal
                if (italic) {
                    iTypeFaceWeight = 2; // 定义为EPxFontStyleItalic
                }
            } else {
                iTypeFaceWeight = 1; // 定义为EPxFontStyleBold
                if (italic) {
                    iTypeFaceWeight = 3; // 定义为EPxFontStyleBoldItalic
                }
            }
            mTypeFace = Typeface.create(aTypeFace, iTypeFaceWeight);
        }
        // The measuring paint must be fully set up before the scale is computed, because
        // GetDesAscent and GetDesDescent read and cache its metrics on their first call.
        mTextPaintForInfo.setTextSize(GetDesUnitsPerEm());
        mTextPaintForInfo.setAntiAlias(true);
        mTextPaintForInfo.setTypeface(mTypeFace);
        mTextPaintForInfo.setColor(Color.BLACK);
        mTextPaintForInfo.setStyle(Paint.Style.FILL);

        // Every DesBuildGlyphBitmap and DrawTextToCanvas call overwrites this size.
        mTextPaintForDraw.setTextSize(20);
        mTextPaintForDraw.setAntiAlias(true);
        mTextPaintForDraw.setTypeface(mTypeFace);
        mTextPaintForDraw.setColor(Color.BLACK);
        mTextPaintForDraw.setStyle(Paint.Style.FILL);

        // Descent is negative, so this is the ascent-plus-descent height per em, e.g. ascent 928
        // and descent -244 at 1000 units give 1.172.
        mNumPixelScale = (float)(GetDesAscent() - GetDesDescent()) / (float) GetDesUnitsPerEm();
    }
    public float GetDesPixelHeightScale(float fSrcHeight) {
        return fSrcHeight / (float) GetDesUnitsPerEm();
    }
    /**
     * em ascent + descent = emHeight.
     */
    public int GetDesUnitsPerEm() {
        // Reached only when the field is zero; the measuring paint's ascent-to-descent line height
        // then becomes the unit count.
        if (mIntDesUnitsPerEm == 0) {
            Paint.FontMetrics fm = mTextPaintForInfo.getFontMetrics();
            float fDefLineHeight1 = fm.descent - fm.ascent;
            float fontheight2 = (fm.bottom - fm.top);
            PxLog.Debug ("GetDesUnitsPerEm height1:" + fDefLineHeight1 + " height2:" + fontheight2);
            mIntDesUnitsPerEm = (int) fDefLineHeight1;
        }
        return mIntDesUnitsPerEm;
    }
    // font ascent， ascent() 通常是负数, 代表基准线上的字符上边框距离基准线的距离(一个字体所有的ascent是不一样的，选择最高的那个，通常如果是大写字体对应的就会大一些).
    public int GetDesAscent() {
        // Zero doubles as not yet computed, so a font whose ascent truncates to 0 is read again on
        // each call.
        if (mIntDesAscent == 0) {
            mIntDesAscent = (int) Math.abs(mTextPaintForInfo.getFontMetrics().ascent) + mIntAscentOffset;
        }
        return mIntDesAscent;
    }
    // descent() 距离baseline 的排除空字符外其他字符的描述的最远距离, 用来描述小写字体中基准线以下的部分, 这里返回负数.
    public int GetDesDescent() {
        if (mIntDesDescent == 0) {
            // Stored as a negative value, e.g. a descent of 244.3 caches as -244.
            mIntDesDescent = - Math.abs((int) mTextPaintForInfo.getFontMetrics().descent) - mIntDescentOffset;
        }
        return mIntDesDescent;
    }

    public int addRef() {
        mIntUsedRef += 1;
        return mIntUsedRef;
    }
    /**
     * Returns the new count; PxFontBitmapMgr drops the font once it reaches 0 or less.
     */
    public int decRef() {
        mIntUsedRef -= 1;
        return mIntUsedRef;
    }
    public int getFontId() { return mIntFontId; }
    // 获得字体Key
    public String getFontKey()  { return mStrFontKey; }

    public int GetDesLineGap() { return 0; }

    /**
     * 提供左边字符编码和右边字符编码，返回两个字符间的kerning. 这里不做kerning，始终返回0。
     */
    public int DesGlyphKernAdvance(int uLeftChar, int uRightChar) { return 0; }

    //// point size to device
    public int DesBuildGlyphBitmap(String utf16Str, int nPointSize, PxBitmapGlyphInfo bitmapInfo) {
        // nPointSize 等比例缩放， 尺寸应该比 nPointSize 要小
        // fontsize是所有ASC字符的空间尺寸包络, 相同的字体， 解析fontsize是一样的
        // fontsize对应的像素是 nPointSize
        // 修复字体大小： 该fontsize下，像素和字体计算单位是1：1。 用Paint绘制的时候，一直修复的，这样字体不出现模糊。要绘制的像素大小按这个修复。
        // fontsize对应的像素计算减去基线下沉
        int nFontActualHeight = mIntDesUnitsPerEm - mIntAscentOffset - mIntDescentOffset;
        // With zero offsets the active height equals the unit count, so this is the point size
        // divided by the pixel scale plus one, e.g. 20 / 1.172 = 17.06, truncated to 17, plus one
        // gives 18.
        int nFontSizeFix = (int) FixPixelFontSize((float) nPointSize * nFontActualHeight / mIntDesUnitsPerEm) +1;
        // Integer math; with zero offsets this equals nPointSize, which must not be 0 because the
        // advance below divides by it.
        int nPointSizeView = nPointSize * nFontActualHeight / mIntDesUnitsPerEm;

        mTextPaintForDraw.setTextSize(nFontSizeFix);
        // Width is measured at the fixed size and rounded up to whole pixels.
        int nTextWidth = (int) Math.ceil(mTextPaintForDraw.measureText(utf16Str));
        // 横向基准点的位置就是0，字体页等比例缩放。
        //// 基准点位置到呢横向左侧的距离
        //// 基准到横向顶部的距离
        //// 包络的宽度(像素）：  基准点到横向右侧的距离
        //// 包络的高度(像素）：  基准点到纵向 底部的距离
        //// 包络左侧内距宽度(像素）: 左侧空白的距离
        //// 下一个字符的基准点偏移

        bitmapInfo.mIntLeftSideBearingRate = 0;  //左侧的空白边框
        bitmapInfo.mIntLeftTopX = 0 * nPointSizeView / mIntDesUnitsPerEm; //左侧点 相对于基点左侧的偏移量 一般为负数
        // Reads the descent cached by the constructor; e.g. descent -244 at 20 points gives
        // 244*20/1000 = 4, so the top is 4 - 20 = -16 and the bottom below is 4.
        bitmapInfo.mIntLeftTopY = - (mIntDesDescent + mIntDescentOffset) * nPointSizeView / mIntDesUnitsPerEm - nPointSizeView; //左侧点 相对于基点顶部的偏移量 一般为负数
        bitmapInfo.mIntRightBottomX = 0 * nPointSizeView / mIntDesUnitsPerEm + nTextWidth;   //右侧点 相对于基点的水平偏移量
        bitmapInfo.mIntRightBottomY = - (mIntDesDescent + mIntDescentOffset) * nPointSizeView / mIntDesUnitsPerEm;   //右侧点 相对于基点的垂直偏移量
        // Converts the pixel width plus one back into design units, e.g. a 10-pixel glyph at 20
        // points gives 11*1000/20 = 550.
        bitmapInfo.mIntAdvance = 0 * nPointSizeView / mIntDesUnitsPerEm + (nTextWidth +1) * mIntDesUnitsPerEm / nPointSize;     //下一个字符的基准点偏移  // 即下一次画图的CurX再加上这个
        return nTextWidth;
    }

    /**
     * 清空画布后绘制文字，nY 为位图高度，用于计算字号和基线位置.
     */
    public int DrawTextToCanvas(Canvas g2d, int nX, int nY, String mappedText) {
        // nY is the cell height, so a 20-pixel cell at scale 1.172 draws with size 17.
        int nFontSizeFix = (int) FixPixelFontSize(nY);
        mTextPaintForDraw.setTextSize(nFontSizeFix);
        Paint.FontMetrics fm = mTextPaintForDraw.getFontMetrics();
        // Clears the whole canvas, not just the cell, so pixels from a larger earlier glyph do not
        // remain.
        g2d.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        float xBaseLine = 0;  //这里为了考虑空白边距
        // Puts the descent on the bottom row of the cell so descenders stay inside it.
        float yBaseLine = nY - fm.descent;   // 系统的fm.descent是个正数
        g2d.drawText(mappedText, xBaseLine, yBaseLine, mTextPaintForDraw);
        return 0;
    }

    public float  FixPixelFontSize(float fontSizeToFix) {
        // Dividing by the ascent-to-descent ratio makes that extent, rather than the em, match the
        // requested pixel size.
        return fontSizeToFix / mNumPixelScale;
    }

}
