/*
 * Turns a flat byte stream of draw commands into a list of drawing items and replays them onto an
 * Android Canvas, while font and image requests go to the PxCanvasMgr singleton. UpdateDrawData
 * feeds ParseCanvasData, which first moves the previous items into a static per-type pool, then
 * fetches or creates one item per recognized command. The registered listener is then told to
 * redraw, and OnDraw walks the list in order. The pool is shared by every instance, so InitCanvas
 * must run before any parsing, and UnitCanvas releases it. The canvas, slot and capability calls
 * answer fixed values.
 */
package com.pelronix.embedded.SubView.Canvas;

import android.graphics.Canvas;

import com.pelronix.embedded.Native.PxEmbedNative;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxFontBitmapMgr;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawClipPop;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawClipPush;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawFillRect;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawImage;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawItemBase;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawLine;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawRect;
import com.pelronix.embedded.SubView.Canvas.PxDrawItem.PxDrawText;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontInfo;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;
import com.pelronix.embedded.SubView.IPxViewDrawListener;

import java.util.ArrayList;
import java.util.List;

public class PxCanvas implements IPxViewDrawListener {
    /**
     * Command type codes as they appear in the first byte of each encoded item; they also index
     * the static free pool, so every code must stay below EPxDrawCMD_Count.
     */
    public final static int EPxDrawCMD_Start = 0;
    public final static int EPxDrawCMD_End = 1;

    public final static int EPxDrawCMD_ClipPush = 2;
    public final static int EPxDrawCMD_ClipPop = 3;

    public final static int EPxDrawCMD_DrawText = 4;
    public final static int EPxDrawCMD_DrawRect = 5;
    public final static int EPxDrawCMD_DrawImage = 6;
    public final static int EPxDrawCMD_FillRect = 7;

    public final static int EPxDrawCMD_DrawLine = 8;
    public final static int EPxDrawCMD_DrawSlot = 9;
    public final static int EPxDrawCMD_DrawCanvas = 10;

    public final static int EPxDrawCMD_Count = 11;

    /**
     * Items from the most recent parse, kept in stream order so OnDraw replays them in the same
     * sequence, including clip push and pop pairs.
     */
    private List<PxDrawItemBase> mListItem = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private static ArrayList<PxDrawItemBase>[] mListFreeItems;

    private IPxCanvasUpdateListener mIPxCanvasUpdateListener = null;

    public PxCanvas(final IPxCanvasUpdateListener IPxCanvasUpdateListener) {
        mIPxCanvasUpdateListener = IPxCanvasUpdateListener;
    }

    /**
     * Items are dropped rather than pooled once the pool has been torn down, so freeing after
     * UnitCanvas does not fail.
     */
    private void AddItemToFreePool(PxDrawItemBase item) {
        if (mListFreeItems == null) {
            return;
        }

        if (mListFreeItems[item.Type()] == null) {
            return;
        }

        mListFreeItems[item.Type()].add(item);
    }

    /**
     * Only the six drawing and clip types get an object; Start, End, slot and canvas commands
     * yield null so the parser skips them, and unknown codes are logged first.
     */
    private PxDrawItemBase CreateDrawItem(int type) {
        switch (type) {
            case PxCanvas.EPxDrawCMD_Start:
            case PxCanvas.EPxDrawCMD_End:
                break;
            case PxCanvas.EPxDrawCMD_ClipPush:
                return new PxDrawClipPush();
            case PxCanvas.EPxDrawCMD_ClipPop:
                return new PxDrawClipPop();
            case PxCanvas.EPxDrawCMD_DrawText:
                return new PxDrawText();
            case PxCanvas.EPxDrawCMD_DrawRect:
                return new PxDrawRect();
            case PxCanvas.EPxDrawCMD_DrawImage:
                return new PxDrawImage();
            case PxCanvas.EPxDrawCMD_FillRect:
                return new PxDrawFillRect();
            case PxCanvas.EPxDrawCMD_DrawLine:
                return new PxDrawLine();
            case PxCanvas.EPxDrawCMD_DrawSlot:
                break;
            case PxCanvas.EPxDrawCMD_DrawCanvas:
                break;
            default:
                PxLog.Error("getFreeItem unkonw type:" + type);
                break;
        }

        return null;
    }

    /**
     * Moves every current item to the pool before clearing, so the next parse can reuse them
     * instead of allocating.
     */
    private void FreeDrawItem() {
        for (PxDrawItemBase itemBase : mListItem) {
            AddItemToFreePool(itemBase);
        }

        mListItem.clear();
    }

    /**
     * Sizes the pool to EPxDrawCMD_Count so that item.Type() and the parsed type byte can index it
     * directly.
     */
    public static void InitCanvas() {
        mListFreeItems = new ArrayList[PxCanvas.EPxDrawCMD_Count];

        for (int i = 0; i < mListFreeItems.length; i++) {
            mListFreeItems[i] = new ArrayList<>();
        }

        PxFontBitmapMgr.Init();
    }

    public static void UnitCanvas() {
        if (mListFreeItems != null) {
            for (int i = 0; i < mListFreeItems.length; i++) {
                mListFreeItems[i].clear();
                mListFreeItems[i] = null;
            }

            mListFreeItems = null;
        }

        PxFontBitmapMgr.UnInit();
    }

    /**
     * Reuses the oldest pooled item of that type when one exists. Codes outside 0 to Count-1,
     * including negative type bytes, bypass the pool and go to CreateDrawItem, which returns null
     * for them. The pool is indexed without a null check, so InitCanvas must have run.
     */
    private PxDrawItemBase getFreeItem(int type) {
        PxDrawItemBase item = null;

        if (type >= 0 && type < PxCanvas.EPxDrawCMD_Count) {
            if (mListFreeItems[type].isEmpty() == false) {
                item = mListFreeItems[type].get(0);
                mListFreeItems[type].remove(0);
            } else {
                item = CreateDrawItem(type);
            }
        } else {
            item = CreateDrawItem(type);
        }

        return item;
    }

    @Override
    public int CreateFont(String family, int height, int width, int italic, EPxFontStyle fontStyle) {
        return PxCanvasMgr.Ptr().CreateFont(family, height, width, italic, fontStyle);
    }

    @Override
    public int CreateImage(String url) {
        return PxCanvasMgr.Ptr().CreateImage(url);
    }

    @Override
    public boolean DeleteFont(int fontId) {
        return PxCanvasMgr.Ptr().DeleteFont(fontId);
    }

    @Override
    public boolean DeleteImage(int imageId) {
        return PxCanvasMgr.Ptr().DeleteImage(imageId);
    }

    public void FreeAll() {
        FreeDrawItem();
    }

    @Override
    public String GetDefaultFontName() {
        return PxCanvasMgr.Ptr().DefaultFontName();
    }

    @Override
    public int GetDefaultFontSize() {
        return PxCanvasMgr.Ptr().DefaultFontSize();
    }

    @Override
    public int GetFontInfo(int fontId, EPxFontInfo fontInfo) {
        // The boolean draw-spaces flag is reported as 1 or 0; any other info kind falls through to
        // 0.
        switch (fontInfo) {
            case EPxFontInfoAscent:
                return PxCanvasMgr.Ptr().GetFontAscent(fontId);
            case EPxFontInfoDescent:
                return PxCanvasMgr.Ptr().GetFontDescent(fontId);
            case EPxFontInfoHeight:
                return PxCanvasMgr.Ptr().GetFontHeight(fontId);
            case EPxFontInfoDrawSpaces:
                return PxCanvasMgr.Ptr().GetFontDrawSpaces(fontId) ? 1 : 0;
            case EPxFontInfoXHeight:
                return PxCanvasMgr.Ptr().GetFontXHeight(fontId);
        }

        return 0;
    }

    @Override
    public int GetImageHeight(int imageId) {
        return PxCanvasMgr.Ptr().GetImageHeight(imageId);
    }

    @Override
    public int GetImageWidth(int imageId) {
        return PxCanvasMgr.Ptr().GetImageWidth(imageId);
    }

    @Override
    public boolean IsImageExternal(int imageId) {
        return PxCanvasMgr.Ptr().IsImageExternal(imageId);
    }

    @Override
    public float MeasureTextWidth(int fontId, String text) {
        return PxCanvasMgr.Ptr().TextWidth(fontId, text);
    }

    /**
     * Draws nothing until a parse has filled the list.
     */
    public void OnDraw(Canvas canvas) {
        for (PxDrawItemBase itemBase : mListItem) {
            itemBase.OnDraw(canvas);
        }
    }

    /**
     * Returns -1 when there is no data or not even one 5-byte header. Otherwise it returns 0, also
     * when parsing stops on an exception, in which case the items parsed so far stay in the list.
     */
    public int ParseCanvasData(byte[] data, int startPos, int len) {
        if (data == null || len <= 5) {
            return -1;
        }

        try {
            int nPos = startPos;
            int nCurPos = 0;
            byte nType;
            int nItemLen;

            // Recycles the old items first, so each parse replaces the previous frame rather than
            // appending to it.
            FreeDrawItem();

            // each item: 1 byte type, 4 bytes payload length, then the payload
            while (startPos + len > nPos && startPos + len - nPos >= 5) {
                // The loop runs while a full 5-byte header remains. For example, with startPos 0
                // and len 12, an item whose length field reads 3 moves nPos from 0 to 8; that
                // leaves 4 bytes, so the loop ends.
                nCurPos = nPos;
                nType = data[nCurPos++];
                nItemLen = PxEmbedNative.byte2int(data[nCurPos++], data[nCurPos++], data[nCurPos++], data[nCurPos++]);

                PxDrawItemBase item = getFreeItem(nType);

                if (item != null) {
                    mListItem.add(item);
                    // nCurPos now points just past the 5-byte header, so the item receives the
                    // offset of its own payload.
                    item.UpdateData(data, nCurPos);
                }

                // Advances by the header plus the declared length whether or not an item was
                // built, so skipped command types keep later items aligned.
                nPos += 5;
                nPos += nItemLen;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public float PointToPixel(int pt) {
        return PxCanvasMgr.Ptr().PtToPix(pt);
    }

    @Override
    public int RegisterFont(String familyName, String path, String url, EPxFontStyle fontStyle, IPxRegisterFontListener registerFontListener) {
        // No registration result comes back through this call: the listener is handed to
        // PxCanvasMgr and this method always answers 0.
        PxCanvasMgr.Ptr().RegFont(familyName, path, url, fontStyle, registerFontListener);
        return 0;
    }

    @Override
    public void UpdateCanvasData(int canvasId, byte[] data) {

    }

    @Override
    public void UpdateDrawData(byte[] commands, int offset, int length) {
        ParseCanvasData(commands, offset, length);
        // The listener given to the constructor is used without a null check, so it must be
        // non-null.
        mIPxCanvasUpdateListener.OnNeedUpdate();
    }

    @Override
    public boolean UpdateImage(int imageId, int width, int height, int stride, EPxPixelFormat pixelFormat, byte[] data) {
        return PxCanvasMgr.Ptr().UpdateImage(imageId, width, height, stride, pixelFormat, data);
    }

    @Override
    public boolean CheckSupportCapability(EPxDrawCapabilitySupportType type) {
        return false;
    }

    @Override
    public int CreateCanvas(int width, int height, EPxPixelFormat pixelFormat) {
        return 0;
    }

    @Override
    public int CreateSlot(String slotName, String url) {
        return 0;
    }

    @Override
    public boolean DeleteCanvas(int canvasId) {
        return false;
    }

    @Override
    public boolean DeleteSlot(int slotId) {
        return false;
    }

    @Override
    public int ResetCanvas(int canvasId, int version, EPxPixelFormat pixelFormat) {
        return 0;
    }
}
