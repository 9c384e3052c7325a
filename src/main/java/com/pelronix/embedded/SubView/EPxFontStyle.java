/*
 * Used by CreateFont and RegisterFont; ordinal 0 is Normal, 1 is Italic.
 */
package com.pelronix.embedded.SubView;

/**
 * Font style in native's numbering; its name is part of the font keys.
 */
public enum EPxFontStyle {
    EPxFontStyleNormal,
    EPxFontStyleItalic,
}
