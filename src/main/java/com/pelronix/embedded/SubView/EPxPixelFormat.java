/*
 * Because this is the only format, a row 10 pixels wide needs 40 bytes.
 */
package com.pelronix.embedded.SubView;

/**
 * Pixel layout of image data from native: 4 bytes a pixel, R, G, B, A.
 */
public enum EPxPixelFormat {
    EPxPixelFormatRGBA8888,
}
