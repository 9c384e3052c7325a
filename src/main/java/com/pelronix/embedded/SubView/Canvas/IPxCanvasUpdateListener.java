/*
 * Callback interface with a single method, OnNeedUpdate, that takes no arguments and returns
 * nothing.
 */
package com.pelronix.embedded.SubView.Canvas;

public interface IPxCanvasUpdateListener {
    void OnNeedUpdate();
}
