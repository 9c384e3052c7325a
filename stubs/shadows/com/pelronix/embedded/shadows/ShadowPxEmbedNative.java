// Stand-in for the embedded UI engine's native library (libPxEmbedded), which is absent.
package com.pelronix.embedded.shadows;

import com.pelronix.embedded.Native.PxEmbedNative;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps the engine's started flag and hands out view and VM ids above 0, so that the Java side
 * binds its views and VMs. It draws nothing, runs no script and never calls back into Java. The
 * answers that Java sends to the engine (loaded files, registered fonts, typed text and keys) are
 * kept in {@link #received}, one line each, in the order they arrive, with the background and
 * foreground switches; {@link #frames} counts the frame ticks. Every other native keeps the plain
 * default answer.
 */
@Implements(PxEmbedNative.class)
public class ShadowPxEmbedNative {
    private static boolean started = false;
    private static int lastId = 0;
    public static final List<String> received = new ArrayList<>();
    public static int frames = 0;
    /** What the engine's start answers: 0, or the error that a test sets. */
    public static int startupResult = 0;

    @Implementation
    protected static int nativeStartup(android.content.Context context, android.content.res.AssetManager assetManager,
            String strDataPath, int nLinkSightBridgeId, int nDensityDpi, int nVersionExt, boolean bIsRunOnMainThread,
            boolean bUseEmbeddedRenderThread, String pURLInjectScriptString, int bIsModelScopeModel,
            boolean bQuickJsSupportLoadMJSModule, int bIsJsxModel, boolean bPageSharedContext, String pExtResourceString,
            int bEnableDebug, boolean bAdvanceWindow, String pCKernelIdString, String pLauncherIdString) {
        started = startupResult == 0;
        return startupResult;
    }

    @Implementation
    protected static boolean nativeIsStartUp() {
        return started;
    }

    @Implementation
    protected static int nativeShutdown() {
        started = false;
        return 0;
    }

    @Implementation
    protected static synchronized int nativeViewCreate(Object surface, int nWidth, int nHeight, float nDensity, boolean bVirtualDisplay) {
        return started ? ++lastId : -1;
    }

    @Implementation
    protected static synchronized int nativeVMCreate(boolean bIsModule, boolean bHasWindow, int nMaxHeapSize) {
        return started ? ++lastId : -1;
    }

    @Implementation
    protected static synchronized void nativeFileLoaded(int nFileOpId, String pszFileUrl, int nState, byte[] bData) {
        received.add("fileLoaded " + nFileOpId + " " + pszFileUrl + " " + nState + " " + (bData == null ? "null" : new String(bData)));
    }

    @Implementation
    protected static synchronized void nativeFontRegister(int nRegFontId, int nKernelId, boolean bSuccess) {
        received.add("fontRegister " + nRegFontId + " " + nKernelId + " " + bSuccess);
    }

    @Implementation
    protected static synchronized int nativeViewKeyBoardInput(int nViewId, String szTextInput, boolean bAlt, boolean bControl, boolean bShift) {
        received.add("keyboardInput " + nViewId + " " + szTextInput + " " + bAlt + " " + bControl + " " + bShift);
        return 0;
    }

    @Implementation
    protected static synchronized boolean nativeViewKeyEvent(int nViewId, int nKeyCode) {
        received.add("keyEvent " + nViewId + " " + nKeyCode);
        return true;
    }

    @Implementation
    protected static void nativeMainFrameTick() {
        frames++;
    }

    @Implementation
    protected static synchronized void nativeBackGround() {
        received.add("background");
    }

    @Implementation
    protected static synchronized void nativeForeGround() {
        received.add("foreground");
    }

    @Implementation
    protected static synchronized void nativeViewExternOpened(int nOpenIndex, int nNewViewId, int nErrCode) {
        received.add("viewExternOpened " + nOpenIndex + " " + nNewViewId + " " + nErrCode);
    }
}
