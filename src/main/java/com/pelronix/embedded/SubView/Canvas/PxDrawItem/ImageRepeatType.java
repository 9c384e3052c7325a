/*
 * Package-private; by that order, a repeat byte of 2 means RepeatY.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

/**
 * Image tiling, in the order of the repeat byte of an image command.
 */
enum ImageRepeatType {
    NoRepeat,
    RepeatX,
    RepeatY,
    RepeatXAndY,
}
