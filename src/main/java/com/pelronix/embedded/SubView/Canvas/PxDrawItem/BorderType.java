/*
 * Package-private enum, so only the draw items in this package can use it.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

/**
 * How PxDrawRect strokes its border: one width and colour, rounded, or per side.
 */
enum BorderType {
    Simple,
    Round,
    Colorful,
}
