/*
 * Blends two ARGB colours for property animations. It splits each colour into four 8-bit channels,
 * interpolates every channel linearly by fraction, and packs the channels back together.
 */
package com.syrotro.gcloud.msdk.pelronix.view;

import android.animation.TypeEvaluator;

public class ColorEvaluator implements TypeEvaluator<Integer> {

    @Override
    public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
        // The unsigned shift keeps alpha in the range 0 to 255 even when the sign bit is set.
        int startA = (startValue & 0xff000000) >>> 24;
        int startR = (startValue & 0x00ff0000) >> 16;
        int startG = (startValue & 0x0000ff00) >> 8;
        int startB = (startValue & 0x000000ff);
        int endA = (endValue & 0xff000000) >>> 24;
        int endR = (endValue & 0x00ff0000) >> 16;
        int endG = (endValue & 0x0000ff00) >> 8;
        int endB = (endValue & 0x000000ff);
        // The channels never overlap, so adding them equals OR-ing them; an alpha of 128 or more
        // yields a negative int, which is the usual ARGB form.
        return (getCurrentColor(startA, endA, fraction) << 24) +
                (getCurrentColor(startR, endR, fraction) << 16) +
                (getCurrentColor(startG, endG, fraction) << 8) +
                getCurrentColor(startB, endB, fraction);
    }

    /**
     * Both branches compute start plus fraction times (end minus start), and the cast truncates.
     * For example, 0 to 255 at fraction 0.5 gives 127.5, so 127; 255 to 0 at 0.5 gives 255 minus
     * 127.5, also 127.
     */
    private int getCurrentColor(int startColor, int endColor, float fraction) {
        int res;
        if (startColor < endColor) {
            res = (int) (startColor + fraction * (endColor - startColor));
        } else {
            res = (int) (startColor - fraction * (startColor - endColor));
        }
        return res;
    }

}
