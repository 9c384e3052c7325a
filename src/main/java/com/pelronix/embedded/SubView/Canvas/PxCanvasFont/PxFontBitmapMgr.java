/*
 * Keeps a process-wide registry of PxFontBitmap instances plus one reusable scratch bitmap for
 * rendering glyphs into ARGB pixel arrays. Init must run before Instance returns anything.
 * CreateBitmapFont shares fonts by style key and reference-counts them, DestroyBitmapFont releases
 * them, and the glyph calls look fonts up by id. GetGlyphBitmapFontInfo fills a glyph's box and
 * advance, and RenderGlyphBitmapFontData draws it at a given width and height and copies the
 * pixels out.
 */
package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;
import com.pelronix.embedded.SubView.EPxFontStyle;

import java.util.ArrayList;
import java.util.List;

public class PxFontBitmapMgr {
    private List<PxFontBitmap> mListPxFontBitmap = new ArrayList<PxFontBitmap>();
    private static PxFontBitmapMgr gInstanceBitmapMgr = null;
    private int mIntFontIdBase = 0;
    /**
     * Side length of the square scratch bitmap; it only ever grows.
     */
    private int mIntBimapSize = 200;
    private Bitmap mBitmapDraw = Bitmap.createBitmap(mIntBimapSize, mIntBimapSize, Bitmap.Config.ARGB_8888);
    private Canvas mCanvasDraw = new Canvas(mBitmapDraw);
    public PxFontBitmapMgr() {
    }
    public static void  Init() {
        if (gInstanceBitmapMgr == null) {
            gInstanceBitmapMgr = new PxFontBitmapMgr();
            gInstanceBitmapMgr.OnInit();
        }
    }
    public static PxFontBitmapMgr Instance() { return gInstanceBitmapMgr; }
    public static void UnInit() {
        if (gInstanceBitmapMgr != null) {
            gInstanceBitmapMgr.OnUnInit();
            gInstanceBitmapMgr=null;
        }
    }

    /**
     * metricsOut needs at least four slots: ascent, negative descent, line gap (0) and units per
     * em. Returns -1 without touching it when PxCanvasMgr is not set up.
     */
    public int CreateBitmapFont(String fontFamily, int nWeight, EPxFontStyle fontStyle, int[] metricsOut) {
        int nFontId = -1;
        if (PxCanvasMgr.Ptr() == null) {
            PxLog.Error("CreateBitmapFont error not init not PxCanvasMgr");
            return nFontId;
        }
        String fontKey = PxFontTypeFace.MakePxFontKey(fontFamily, nWeight, fontStyle);
        PxFontBitmap existFontBitmap = getPxFontBitmapByKey(fontKey);
        // A matching key reuses the font and bumps its count, so each create needs its own
        // destroy.
        if (existFontBitmap != null) {
            metricsOut[0] = existFontBitmap.GetDesAscent();
            metricsOut[1] = existFontBitmap.GetDesDescent();
            metricsOut[2] = existFontBitmap.GetDesLineGap();
            metricsOut[3] = existFontBitmap.GetDesUnitsPerEm();
            existFontBitmap.addRef();
            return existFontBitmap.getFontId();
        }
        Typeface aTypeFace = PxCanvasMgr.Ptr().GetFontTypeFace(fontFamily, nWeight, fontStyle);
        nFontId = NewBitmapFontId();

        PxFontBitmap aTestFontBitmap = new PxFontBitmap(nFontId, aTypeFace, fontFamily, nWeight, fontStyle);
        metricsOut[0] = aTestFontBitmap.GetDesAscent();
        metricsOut[1] = aTestFontBitmap.GetDesDescent();
        metricsOut[2] = aTestFontBitmap.GetDesLineGap();
        metricsOut[3] = aTestFontBitmap.GetDesUnitsPerEm();
        mListPxFontBitmap.add(aTestFontBitmap);
        return nFontId;
    }

    /**
     * 减少字体的引用计数，计数为0时从列表中删除.
     */
    public boolean DestroyBitmapFont(int nFontId) {
        // Removing and then returning at once ends the loop before the iterator advances again,
        // which avoids a ConcurrentModificationException.
        for(PxFontBitmap pxFontBitmap : gInstanceBitmapMgr.mListPxFontBitmap) {
            if (pxFontBitmap.getFontId() == nFontId) {
                if (pxFontBitmap.decRef() <= 0) {
                    // 引用计数为0时从列表中删除
                    gInstanceBitmapMgr.mListPxFontBitmap.remove(pxFontBitmap);
                    return true;
                }
                // Still true when references remain; false only for an unknown id.
                return true;
            }
        }
        PxLog.Error("DestroyBitmapFont FontId not found " + nFontId);
        return false;
    }
    public int GetGlyphBitmapFontInfo(int nFontId, int codePoint, PxBitmapGlyphInfo glyphInfo, int edpi, int fontPointSize) {
        PxFontBitmap pxFontBitmap = getPxFontBitmapById(nFontId);
        if (pxFontBitmap == null) {
            PxLog.Error("GetGlyphBitmapData pxFontBitmap null id:" + nFontId);
            return -1;
        }
        // Character.toChars yields a surrogate pair for code points above U+FFFF and throws for
        // invalid ones.
        String utf16Str= UnicodeToString(codePoint);  // 通常是一个字MappedText, mappedText.length() 基本都是 1，拉丁.
        pxFontBitmap.DesBuildGlyphBitmap(utf16Str, fontPointSize, glyphInfo);
        return 0;
    }
    public int RenderGlyphBitmapFontData(int nFontId,int unicode, int width, int height, int[] imgDataIntArray) {
        PxFontBitmap pxFontBitmap = getPxFontBitmapById(nFontId);
        if (pxFontBitmap == null) {
            PxLog.Error("GetGlyphBitmapData pxFontBitmap null id:" + nFontId);
            return -1;
        }
        String mappedText = UnicodeToString(unicode);  // 通常是一个字,mappedText.length() 基本都是1，拉丁.
        // e.g. a 30 by 250 request replaces the 200-pixel bitmap with a 250 by 250 one, and the
        // canvas is rebuilt to draw into it.
        if (width > mIntBimapSize || height > mIntBimapSize) {
            mIntBimapSize = Math.max(width, height);
            mBitmapDraw = Bitmap.createBitmap(mIntBimapSize, mIntBimapSize, Bitmap.Config.ARGB_8888);
            mCanvasDraw = new Canvas(mBitmapDraw);
        }
        pxFontBitmap.DrawTextToCanvas(mCanvasDraw, width, height, mappedText);
        // Copies only the top-left width-by-height region with stride width, so imgDataIntArray
        // needs at least width*height entries.
        mBitmapDraw.getPixels(imgDataIntArray , 0, width, 0, 0, width, height);
        return 0;
    }
    protected String UnicodeToString(int unicode) {
        char[] chars = Character.toChars(unicode);
        String str = new String(chars);
        return str;
    }

    /**
     * Ids start at 1 and are never reused, so a stale id cannot match a later font.
     */
    protected int NewBitmapFontId() { mIntFontIdBase += 1;  return mIntFontIdBase; }

    protected void OnInit() {
    }

    protected void OnUnInit() {
        // Fonts still listed here mean some creates had no matching destroy.
        if(mListPxFontBitmap.size() > 0) {
            PxLog.Error("mListPxFontBitmap size error:" + mListPxFontBitmap.size());
        }
    }
    public PxFontBitmap getPxFontBitmapById(int hFontUI) {
        for(PxFontBitmap pxFontBitmap : mListPxFontBitmap) {
            if (pxFontBitmap.getFontId() == hFontUI) return pxFontBitmap;
        }
        PxLog.Error("getPxFontBitmapById not found FontId:" + hFontUI );
        return null;
    }

    public PxFontBitmap getPxFontBitmapByKey(String fontKey) {
        for(PxFontBitmap pxFontBitmap : mListPxFontBitmap) {
            if (pxFontBitmap.getFontKey().equals(fontKey)) return pxFontBitmap;
        }
        PxLog.Error("getPxFontBitmapByKey not found FontId:" + fontKey );
        return null;
    }
}
