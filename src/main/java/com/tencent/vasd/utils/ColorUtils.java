/*
 * Parses color strings of the form #RRGGBB with optional trailing AA into an opaque color plus a
 * separate alpha value.
 */
package com.tencent.vasd.utils;

import android.graphics.Color;

public class ColorUtils {
    private static ColorUtils mInstance = null;

    public static ColorUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ColorUtils();
        }
        return mInstance;
    }

    public static class ColorEntity {

        // 背景颜色
        public int bgColor;

        // 背景透明度
        public int bgAlpha;

        public ColorEntity(String colorStr) {
            // The first seven characters are the RGB part and the rest is hex alpha: "#ff000080"
            // gives alpha 128, while "#ff0000" falls back to ff, which is 255.
            String colorRgb = colorStr.substring(0, 7);
            String colorAlpha = colorStr.substring(7);
            if (colorAlpha == null || colorAlpha.length() == 0) {
                colorAlpha = "ff";
            }
            bgAlpha = Integer.parseInt(colorAlpha, 16);
            bgColor = Color.parseColor(colorRgb);
        }
    }
}
