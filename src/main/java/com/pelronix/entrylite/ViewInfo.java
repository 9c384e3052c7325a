/*
 * Package-private immutable holder; all four fields are final and are set once in the constructor.
 */
package com.pelronix.entrylite;

/**
 * Position and size of a hosted window, in pixels. Changing it means replacing the whole object.
 */
class ViewInfo {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public ViewInfo(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
