/*
 * Draw command that undoes one clip push by restoring the canvas once; it reads no payload bytes
 * and its OnDraw always returns 0.
 */
package com.pelronix.embedded.SubView.Canvas.PxDrawItem;

import android.graphics.Canvas;

/**
 * Ends the clip of the last PxDrawClipPush. It has no payload. A frame cut short can lose its push,
 * so the canvas's own first save level is never restored.
 */
public class PxDrawClipPop extends PxDrawBase implements PxDrawItemBase {

    @Override
    public int OnDraw(Canvas canvas) {
        if (canvas.getSaveCount() > 1) {
            canvas.restore();
        }
        return 0;
    }

    @Override
    public int UpdateData(byte[] src, int offset) {
        Reset(offset);
        return GetOffsetLength();
    }

    @Override
    public int Type() {
        // Command number 3.
        return 3;
    }
}
