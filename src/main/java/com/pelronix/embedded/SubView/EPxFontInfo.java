/*
 * Passed to IPxViewDrawListener.GetFontInfo; ordinal 0 is Ascent, and ordinal 4 is XHeight.
 */
package com.pelronix.embedded.SubView;

/**
 * Font metric asked for by native, indexed by native's number.
 */
public enum EPxFontInfo {
    EPxFontInfoAscent,
    EPxFontInfoDescent,
    EPxFontInfoHeight,
    EPxFontInfoDrawSpaces,
    EPxFontInfoXHeight,
}
