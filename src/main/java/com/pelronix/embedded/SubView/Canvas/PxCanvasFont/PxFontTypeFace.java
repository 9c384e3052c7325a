/*
 * Records a resolved Typeface with the family, custom family, weight and style it was made for,
 * and builds the string key that PxFontBitmap and PxFontBitmapMgr use to tell fonts apart.
 */
package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

import android.graphics.Typeface;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;
import com.pelronix.embedded.SubView.EPxFontStyle;

public class PxFontTypeFace {
    private Typeface mTypeface = null;
    private String   mStrFontFamily;
    private String   mStrCustomFontFamily;
    private int      mIntWeight;
    private EPxFontStyle mEmPxFontStyle;
    private String        mStrFontKey;

    public String getCustomFontFamily() {
        return mStrCustomFontFamily;
    }
    public String getFontFamily() {
        return mStrFontFamily;
    }
    public String getFontKey() {
        return mStrFontKey;
    }
    public EPxFontStyle getPxFontStyle() {
        return mEmPxFontStyle;
    }
    public  Typeface getTypeFace() {
        return mTypeface;
    }
    public  int getWeight() {
        return mIntWeight;
    }


    public PxFontTypeFace(Typeface typefase, String fontName, String fontCustomName, int weight, EPxFontStyle fontStyle) {
            mTypeface = typefase;
            mStrFontFamily = fontName;
            mStrCustomFontFamily = fontCustomName;
            // fontCustomName must be non-null; an empty one falls back to fontName, and the key is
            // built from whichever results.
            if (fontCustomName.isEmpty()) mStrCustomFontFamily = fontName;
            mIntWeight = weight;
            mEmPxFontStyle = fontStyle;
            mStrFontKey = MakePxFontKey(mStrCustomFontFamily, weight, fontStyle);
        }

    public static String MakePxFontKey(String fontCustomFamily, int weight, EPxFontStyle fontStyle) {
        if (fontStyle == EPxFontStyle.EPxFontStyleItalic) {

        }
        // Weight is clamped only when custom typefaces are supported, matching PxFontBitmap, e.g.
        // 1200 becomes 1000 and -5 becomes 100.
        if (PxCanvasMgr.SupportCustomTypeFace()) {
            if (weight > 1000) {
                PxLog.Warn ("PxCanvasFont nWeight more 1000, to 1000");
                weight = 1000;
            } else if (weight < 0) {
                PxLog.Warn ("PxCanvasFont nWeight less 0, to 100");
                weight = 100;
            }
        }
        // e.g. family "serif", weight 700 and style S give "serif-700-" followed by S's toString.
        String strKey = fontCustomFamily + "-" + weight + "-" + fontStyle.toString();
        return strKey;
    }
}
