/*
 * Contract a host implements to serve one view's drawing. It hands out integer ids for fonts,
 * images, canvases and slots, and answers metric and size queries by those ids. It takes the
 * draw-command bytes through UpdateDrawData.
 */
package com.pelronix.embedded.SubView;

/**
 * Resources and draw data of one view in canvas mode, answered on the main thread.
 */
public interface IPxViewDrawListener {
    int CreateFont(String family, int size, int weight, int charset, EPxFontStyle fontStyle);

    int CreateImage(String url);

    boolean DeleteFont(int fontId);

    boolean DeleteImage(int imageId);

    String GetDefaultFontName();

    int GetDefaultFontSize();

    int GetFontInfo(int fontId, EPxFontInfo fontInfo);

    int GetImageHeight(int imageId);

    int GetImageWidth(int imageId);

    boolean IsImageExternal(int imageId);

    float MeasureTextWidth(int fontId, String text);

    float PointToPixel(int pt);

    int RegisterFont(String familyName, String path, String url, EPxFontStyle fontStyle, IPxRegisterFontListener listener);

    void UpdateCanvasData(int canvasId, byte[] data);

    /**
     * Only the bytes from offset up to offset plus length belong to this update, not the whole
     * array.
     */
    void UpdateDrawData(byte[] commands, int offset, int length);

    /**
     * The stride is given apart from the width, so a row may hold more than width times 4 bytes.
     */
    boolean UpdateImage(int imageId, int width, int height, int stride, EPxPixelFormat pixelFormat, byte[] data);

    boolean CheckSupportCapability(EPxDrawCapabilitySupportType type);

    int CreateCanvas(int width, int height, EPxPixelFormat pixelFormat);

    int CreateSlot(String slotName, String url);

    boolean DeleteCanvas(int canvasId);

    boolean DeleteSlot(int slotId);

    int ResetCanvas(int canvasId, int version, EPxPixelFormat pixelFormat);
}
