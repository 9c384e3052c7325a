package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

/**
 * Filled by PxFontBitmap.DesBuildGlyphBitmap, which overwrites all six fields. mIntAdvance is in
 * font units; the box fields are in pixels.
 */
public class PxBitmapGlyphInfo {
    public  int mIntAdvance = 1000;     //水平方向距离下一个字符的Offset, 字体空间坐标系坐标表示
    public  int mIntLeftSideBearingRate = 0; //位图X方向前面多少空像素
    public  int mIntLeftTopX = 0;     //左侧点 相对于基点左侧的偏移量 一般为负数 字体空间坐标系坐标表示
    public  int mIntLeftTopY = -20;     //左侧点 相对于基点顶部的偏移量 一般为负数    字体空间坐标系坐标表示
    public  int mIntRightBottomX = 20;   //右侧点  字体位图宽度， 字体空间坐标系坐标表示
    public  int mIntRightBottomY = 0;   //右侧点  字体位图高度， 字体空间坐标系坐标表示
}
