/*
 * Common contract of draw commands: UpdateData fills an item from the command bytes, and OnDraw
 * then paints it onto an Android Canvas.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;

/**
 * One parsed draw command. Type() is the command number (PxCanvas.EPxDrawCMD_*) and the pool index.
 */
public interface PxDrawItemBase {
    int OnDraw(Canvas canvas);

    /**
     * Reads the item's payload from src at offset; returns the bytes read.
     */
    int UpdateData(byte[] src, int offset);

    int Type();
}
