/*
 * Connects Java code to the native PxEmbedded library in both directions. Static wrappers pass
 * engine startup, view, script VM, log and font requests to native methods. The public CallJava*
 * methods turn engine events and queries into calls on Java listeners and managers. ViewCreate and
 * ScriptVMCreate bind each listener under the id that native returns, in two static maps that
 * later callbacks search by id. Event callbacks run their work on the main thread or post it there
 * through a main-looper Handler, while resource queries run only on the main thread and otherwise
 * return a default. Startup stores the engine listener that logging and file loading use, and a
 * Shutdown that returns 0 clears all of this shared state.
 */
package com.pelronix.embedded.Native;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.Keep;

import com.pelronix.embedded.EPxKeyBoardType;
import com.pelronix.embedded.EPxLogGroupType;
import com.pelronix.embedded.EPxLogLevelType;
import com.pelronix.embedded.EPxTransformType;
import com.pelronix.embedded.IPxExternOpenListener;
import com.pelronix.embedded.IPxViewListener;
import com.pelronix.embedded.IPxVmListener;
import com.pelronix.embedded.PxEmbedMgr;
import com.pelronix.embedded.PxInputSystem;
import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxBitmapGlyphInfo;
import com.pelronix.embedded.SubView.Canvas.PxCanvasFont.PxFontBitmapMgr;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;
import com.pelronix.embedded.SubView.EPxDrawCapabilitySupportType;
import com.pelronix.embedded.SubView.EPxFontInfo;
import com.pelronix.embedded.SubView.EPxFontStyle;
import com.pelronix.embedded.SubView.EPxPixelFormat;
import com.pelronix.embedded.SubView.IPxRegisterFontListener;
import com.pelronix.embedded.SubView.IPxViewDrawListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@Keep
public class PxEmbedNative {

    /**
     * System.loadLibrary maps this base name to the platform library file name, so "PxEmbedded"
     * loads libPxEmbedded.so from the app's native library directories.
     */
    static String libName = "PxEmbedded";

    static {
        // Runs once, when the class is first initialized. A load failure is only logged and class
        // initialization still completes, so the first native method called afterwards throws
        // UnsatisfiedLinkError at that call rather than here.
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError ex) {
            PxLog.Error(ex.toString());
            PxLog.Error(libName+"PxEmbedNative library not loaded and required!  ");
        }
    }
    //引擎层活动监听接口
    private static com.pelronix.embedded.Native.IPxNativeEmbedListener gINativeEmbedListener = null;

    /**
     * Asks the native side directly. No Java-side flag is kept, so the answer reflects the
     * engine's own state, including after a failed Shutdown.
     */
    public static boolean IsStartUp() {
        return nativeIsStartUp();
    }

    /**
     * Maps a view id returned by nativeViewCreate to the proxy holding that view's event and draw
     * listeners. Unlike gMapVmBind, reads and writes here take no lock.
     */
    private static Map<Integer, com.pelronix.embedded.Native.PxNativeViewProxy> gMapViewBind = new HashMap<>();
    /**
     * Maps a script VM id returned by nativeVMCreate to its listener. Every access in this class
     * happens while gLockForVm is held.
     */
    private static Map<Integer, IPxVmListener> gMapVmBind = new HashMap<>();
    /**
     * Guards only gMapVmBind. The other static fields are read and written without it.
     */
    private static Lock gLockForVm = new ReentrantLock();
    /**
     * Last fresh id handed out by GetFreeId. Because GetFreeId pre-increments, the first fresh id
     * is 1, and ClearAll resets the sequence so that it starts again from 1.
     */
    private static int gIntBaseId = 0;
    //缓存id
    private static List<Integer> gListCacheId = new ArrayList<>();

    /**
     * Resets every static registry to its initial state. Shutdown calls it only after native
     * reports success. Afterwards CallJavaMgrLog finds no listener and does nothing, and the
     * file-load callbacks return false.
     */
    private static void ClearAll() {
        //清理容器数据
        gMapViewBind.clear();
        // The VM map is cleared under the same lock that the VM lookups take, so a concurrent
        // FindVmListenerById sees either the full map or the empty one.
        gLockForVm.lock();
        gMapVmBind.clear();
        gLockForVm.unlock();
        gListCacheId.clear();
        gIntBaseId = 0;
        gINativeEmbedListener = null;
    }

    /**
     * Hands out ids by reusing freed ids before making new ones. For example, after ids 1, 2 and 3
     * are issued, FreeId(2) and then FreeId(1) make the next three calls return 2, then 1, then 4.
     */
    private static int GetFreeId() {
        //缓存里面拿
        if (gListCacheId.size() > 0) {
            // The int argument selects List.remove(int index), which removes and returns the
            // oldest pooled id. It does not call remove(Object).
            return gListCacheId.remove(0);
        } else {
            return ++gIntBaseId;
        }
    }

    /**
     * Appends the id to the reuse pool without checking for duplicates. If the same id is freed
     * twice, GetFreeId later returns it twice.
     */
    private static void FreeId(int nId) {
        gListCacheId.add(new Integer(nId));
    }

    /**
     * Builds an int from four bytes in little-endian order: b1 is the lowest byte and b4 the
     * highest. Each byte is masked with 0xff so that a negative byte does not sign-extend over the
     * other bytes. For example, 0x10,0x00,0x00,0x00 gives 16, and 0xFF,0xFF,0xFF,0xFF gives -1
     * because b4 fills the sign bit.
     */
    public static int byte2int(byte b1, byte b2, byte b3, byte b4) {
        return (b1 & 0xff) | ((b2 & 0xff) << 8) | ((b3 & 0xff) << 16) | ((b4 & 0xff) << 24);
    }

    /**
     * Returns true only when the four bytes at nStartDataOffset equal the fixed frame marker. On a
     * mismatch it logs the four bytes as signed decimals. The caller must make sure that offset+3
     * lies inside the array.
     */
    private static boolean CheckViewData(byte[] bViewData, int nStartDataOffset) {
        // The last byte is compared through a (byte) cast because Java bytes are signed. The int
        // literal 0xFE is 254, which no byte value can equal, while (byte) 0xFE is -2.
        if (bViewData[nStartDataOffset] == 0x56 && bViewData[nStartDataOffset + 1] == 0x34 && bViewData[nStartDataOffset + 2] == 0x12 && bViewData[nStartDataOffset + 3] == (byte) 0xFE) {
            return true;
        } else {
            PxLog.Debug("CheckViewData data error:" + bViewData[nStartDataOffset] + " " + bViewData[nStartDataOffset + 1] + " " + bViewData[nStartDataOffset + 2] + " " + bViewData[nStartDataOffset + 3]);
        }
        return false;
    }

    /**
     * Walks a buffer of frames that lie back to back from offset 0 up to nValidDataLen. Each frame
     * has a 12-byte header: the marker, then the view id, then the payload length, each 4 bytes
     * little-endian. The payload follows the header. Each payload goes to the draw listener of its
     * view.
     */
    private static void ViewPaintDataInSafe(byte[] bViewData, int nValidDataLen) {
        int nStartDataOffset = 0;
        while (true) {
            // Example: with nValidDataLen 40, a first frame with a 20-byte payload moves the
            // offset to 32. That leaves 8 bytes, fewer than a header needs, so the walk ends.
            int nLeftLen = nValidDataLen - nStartDataOffset;
            if (nLeftLen < 12) {
                break;
            }
            // A missing marker ends the whole walk, not just this frame. Without a valid header
            // the position of the next frame cannot be found.
            boolean bCheckRet = CheckViewData(bViewData, nStartDataOffset);
            if (!bCheckRet) {
                break;
            }
            int nViewId = byte2int(bViewData[nStartDataOffset + 4], bViewData[nStartDataOffset + 5], bViewData[nStartDataOffset + 6], bViewData[nStartDataOffset + 7]);
            int nViewDataLen = byte2int(bViewData[nStartDataOffset + 8], bViewData[nStartDataOffset + 9], bViewData[nStartDataOffset + 10], bViewData[nStartDataOffset + 11]);
            // An unknown view id, or a proxy without a draw listener, is logged and skipped. The
            // offset still advances by the declared length below, so later frames for other views
            // are still delivered.
            PxNativeViewProxy pxNativeViewProxy = FindViewListenerById(nViewId);
            if (pxNativeViewProxy == null || pxNativeViewProxy.getDrawListener() == null) {
                PxLog.Error("ViewPaintDataInSafe error not find nViewId:" + nViewId + " nViewDataLen:" + nViewDataLen);
            } else {
                // The listener receives the whole shared buffer together with this payload's start
                // offset and length. It is expected to read its bytes in place, because no copy is
                // made.
                pxNativeViewProxy.getDrawListener().UpdateDrawData(bViewData, nStartDataOffset + 12, nViewDataLen);
            }
            // Moves past the header and the payload to the next frame's marker.
            nStartDataOffset += 12 + nViewDataLen;
        }
    }

    /**
     * Returns true only when a binding for the id existed and was removed. Removing an unknown id
     * does nothing and returns false.
     */
    private static boolean RemoveViewListenerById(int nViewId) {
        if (gMapViewBind.remove(nViewId) != null) {
            return true;
        }
        return false;
    }

    /**
     * Each return path releases the lock before returning, so the lock is released whether or not
     * the id was bound.
     */
    private static boolean RemoveVmListenerById(int nVMId) {
        gLockForVm.lock();
        if (gMapVmBind.remove(nVMId) != null) {
            gLockForVm.unlock();
            return true;
        }
        gLockForVm.unlock();
        return false;
    }

    /**
     * The key arrives in a parameter named nVMId, but ViewCreate passes the view id here. A
     * duplicate id keeps the existing proxy, drops the new one and logs an error. The return value
     * is the map size afterwards, with or without an insertion.
     */
    private static int BindViewListener(int nVMId, com.pelronix.embedded.Native.PxNativeViewProxy pxNativeViewProxy) {
        if (gMapViewBind.containsKey(nVMId)) {
            PxLog.Error("BindViewListener error gMapViewBind.containsKey nViewId:" + nVMId);
        } else {
            gMapViewBind.put(nVMId, pxNativeViewProxy);
        }
        return gMapViewBind.size();
    }

    /**
     * Same duplicate rule as BindViewListener: the first listener bound to an id wins. The size is
     * read while the lock is still held, so it matches the state just after this put.
     */
    private static int BindVmListener(int nVMId, IPxVmListener pxVmBind) {
        gLockForVm.lock();
        if (gMapVmBind.containsKey(nVMId)) {
            PxLog.Error("BindVmListener error gMapVmBind.containsKey nVMId:" + nVMId);
        } else {
            gMapVmBind.put(nVMId, pxVmBind);
        }
        int nCount = gMapVmBind.size();
        gLockForVm.unlock();
        return nCount;
    }

    /**
     * Returns null when the id was never bound, or has been removed by ViewDestroy or ClearAll.
     * All callers check for null before use.
     */
    public static com.pelronix.embedded.Native.PxNativeViewProxy FindViewListenerById(int nViewId) {
        com.pelronix.embedded.Native.PxNativeViewProxy pxNativeViewProxy = gMapViewBind.get(nViewId);
        return pxNativeViewProxy;
    }

    /**
     * The lock covers only the lookup. The listener is invoked by the caller after the lock is
     * released, so a listener can bind or remove VMs without deadlocking on a held lock.
     */
    public static IPxVmListener FindVmListenerById(int nVMId) {
        gLockForVm.lock();
        IPxVmListener pxVmBind = gMapVmBind.get(nVMId);
        gLockForVm.unlock();
        return pxVmBind;
    }

    /**
     * Separate from FindVmListenerById. A caller that uses both takes the lock twice, and a
     * binding can change between the two calls.
     */
    public static boolean ContainsVmListenerById(int nVMId) {
        gLockForVm.lock();
        boolean bIsContains = gMapVmBind.containsKey(nVMId);
        gLockForVm.unlock();
        return bIsContains;
    }

    /**
     * 按路径添加内部字体
     * @param pszFontPathName
     * @param pszFontName
     * @param bBorderText
     * @return
     */
    public static int AddInnerFontByPath(String pszFontPathName,String pszFontName,boolean bBorderText) {
        // Returns the native result code unchanged. No Java-side font registry is updated.
        return nativeAddInnerFontByPath(pszFontPathName,pszFontName,bBorderText);
    }
    /**
     * 按缓存添加内部字体
     * @param pszFontName
     * @param pFontBufferData
     * @return
     */
    public static int AddInnerFontByBuffer(String pszFontName,byte[] pFontBufferData) {
        // The font bytes are passed straight to native, and the native result code is returned
        // unchanged.
        return nativeAddInnerFontByBuffer(pszFontName,pFontBufferData);
    }
    /**
     * Native：初始化引擎
     *
     * @param context            上下文
     * @param pINativeEmbedListener 引擎层活动监听接口
     * @return
     */
    public static int Startup(Context context, com.pelronix.embedded.Native.IPxNativeEmbedListener pINativeEmbedListener, String dataPath, int nLinkSightBridgeId, int nDensityDpi, int nVersionExt, boolean bUseEmbeddedRenderThread,String pURLInjectScriptString,int bIsModelScopeModel, boolean bQuickJsSupportLoadMJSModule, int bIsJsxModel, boolean bPageSharedContext, String pExtResourceString
            , int bEnableDebug, boolean bAdvanceWindow, String pCKernelIdString, String pLauncherIdString) {
        // Stored before nativeStartup runs, so any log or file-load callback that arrives during
        // startup already finds the listener. The field is also replaced when startup fails,
        // because nothing here checks the result.
        gINativeEmbedListener = pINativeEmbedListener;
        // The AssetManager is passed alongside the Context. IsInMainThread() tells native whether
        // startup is happening on the main thread.
        return nativeStartup(context, context.getAssets(), dataPath, nLinkSightBridgeId, nDensityDpi,nVersionExt, IsInMainThread(), bUseEmbeddedRenderThread,pURLInjectScriptString,bIsModelScopeModel,bQuickJsSupportLoadMJSModule,bIsJsxModel,bPageSharedContext,pExtResourceString,bEnableDebug,bAdvanceWindow, pCKernelIdString,pLauncherIdString);
    }

    /**
     * 引擎销毁
     *
     * @return
     */
    public static int Shutdown() {
        // ClearAll runs only when native reports 0. On any other code the view and VM bindings and
        // the engine listener stay in place, so callbacks keep working.
        int nRet = nativeShutdown();
        //清理数据
        if (nRet == 0) {
            ClearAll();
        }
        return nRet;
    }

    /**
     * 获取native版本号
     */
    public static String Version() {
        // Returns whatever string native produces. It is not cached here.
        return nativeVersion();
    }

    /**
     * native：主线程每帧回调处理
     */
    public static void MainFrameTick() {
        // Forwards one tick of the engine's per-frame work on the caller's thread. The caller
        // decides how often to call it.
        nativeMainFrameTick();
    }
    /**
     * native：系统UI线程回调处理
     */
    public static void MainUIFrameTick() {
        // Forwards to native with no thread check. The caller has to call it on the thread that
        // native expects.
        nativeMainUIFrameTick();
    }

    /**
     * 切换到后台
     */
    public static void BackGround() {
        nativeBackGround();
    }

    /**
     * 切换到前台
     */
    public static void ForeGround() {
        nativeForeGround();
    }
    /**
     * 设置开启日志输出
     */
    public static void EnableJniLog(boolean bSet) {
        nativeEnableJniLog(bSet);
    }

    /**
     * 设置开启日志输出到java层
     */
    public static void EnableJniLogToJava(boolean bSet) {
        nativeEnableJniLogToJava(bSet);
    }
    /**
     * 设置开启指定类型日志输出
     */
    public static void SwitchJniLogType(com.pelronix.embedded.EPxLogLevelType eLogType, boolean bSet) {
        // The enum's ordinal is sent, not its name. Reordering the constants in EPxLogLevelType
        // therefore changes which log type native switches.
        nativeSwitchJniLogType(eLogType.ordinal(), bSet);
    }

    /**
     * 设置开启指定类别日志输出
     */
    public static void SwitchJniLogGroup(com.pelronix.embedded.EPxLogGroupType eLogType, boolean bSet) {
        // Also depends on declaration order: the ordinal of EPxLogGroupType is sent. The native
        // declaration names this parameter nLogLevel.
        nativeSwitchJniLogGroup(eLogType.ordinal(), bSet);
    }

    //原生回调java层相关代码

    /**
     * 主线程回调接口
     */
    public interface PxMainCall {
        /**
         * Work to run on the main thread. An IOException it throws is caught and printed by the
         * posting helpers, not passed back to whoever posted it.
         */
        public abstract void CallInMainUI() throws IOException;
    }

    /**
     * jni：主线程方法回调
     * @param pxMainCall 方法执行接口
     * @return
     */
    public static boolean CallInMainThread(final PxEmbedNative.PxMainCall pxMainCall) {
        //回到主线程并处理业务
        Handler handler = new Handler(Looper.getMainLooper());
        // post only enqueues the task, even on the main thread. The task therefore always runs
        // later, after the current main-thread message is done. The method returns true without
        // checking post's result.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null pxMainCall is accepted and posted, and the task then does nothing.
                if (pxMainCall != null) {
                    try {
                        pxMainCall.CallInMainUI();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        return true;
    }

    /**
     * jni：主线程延迟处理
     * @param pxMainCall
     * @param nDelayMs
     * @return
     */
    private static boolean CallInMainThreadDelay(final PxEmbedNative.PxMainCall pxMainCall, int nDelayMs) {
        //回到主线程并处理业务
        Handler handler = new Handler(Looper.getMainLooper());
        // The delay is measured in uptime milliseconds from the moment of posting, and a delay of
        // 0 behaves like post. As with CallInMainThread, the return value ignores whether the
        // enqueue succeeded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pxMainCall != null) {
                    try {
                        pxMainCall.CallInMainUI();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }, nDelayMs);
        return true;
    }

    /**
     * 判断是否java层主线程
     */
    public static boolean IsInMainThread() {
        // Compares thread identity with the main looper's thread. The answer is the same however
        // the current thread was created, and a background thread with its own Looper is still not
        // the main thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * 调用java层 执行UI任务
     * @throws IOException
     */
    public static void CallJavaMgrExecuteUiRunnables() throws IOException {
        // Runs the queued UI work of PxEmbedMgr on the caller's thread. IOException propagates to
        // the caller.
        PxEmbedMgr.executeUiRunnables();
    }

    /**
     * Java层执行写入扩展日志信息
     * @param nGroupType
     * @param nLevelType
     * @param strLog
     * @return
     * @throws Exception
     */
    public static boolean CallJavaMgrLog(int nGroupType, int nLevelType, final String strLog) throws Exception {
        // On the main thread it returns the listener's own answer. With no listener it falls
        // through to true. Off the main thread it posts the same mapping and returns true at once,
        // and the listener's answer is then discarded.
        if (IsInMainThread()) {
            if (gINativeEmbedListener != null) {
                // Codes outside 0 to 2 keep this default, so a group code of 5 is logged as Core.
                com.pelronix.embedded.EPxLogGroupType logGroup = com.pelronix.embedded.EPxLogGroupType.EPxLogGroupCore;
                switch (nGroupType) {
                    case 0:
                        logGroup = com.pelronix.embedded.EPxLogGroupType.EPxLogGroupCore;
                        break;
                    case 1:
                        logGroup = com.pelronix.embedded.EPxLogGroupType.EPxLogGroupScript;
                        break;
                    case 2:
                        logGroup = com.pelronix.embedded.EPxLogGroupType.EPxLogGroupJni;
                        break;
                }
                // Codes outside 0 to 3 keep this default. For example, level 3 maps to Debug,
                // while level 7 is logged as Log.
                com.pelronix.embedded.EPxLogLevelType logLevel = com.pelronix.embedded.EPxLogLevelType.EPxLogLevelLog;
                switch (nLevelType) {
                    case 0:
                        logLevel = com.pelronix.embedded.EPxLogLevelType.EPxLogLevelLog;
                        break;
                    case 1:
                        logLevel = com.pelronix.embedded.EPxLogLevelType.EPxLogLevelWarn;
                        break;
                    case 2:
                        logLevel = com.pelronix.embedded.EPxLogLevelType.EPxLogLevelError;
                        break;
                    case 3:
                        logLevel = com.pelronix.embedded.EPxLogLevelType.EPxLogLevelDebug;
                        break;
                }
                return gINativeEmbedListener.OnJniLog(logGroup, logLevel, strLog);
            }
        } else {
            // The posted task reads gINativeEmbedListener when it runs. If a Shutdown clears the
            // listener before then, the message is dropped.
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() throws IOException {
                    // Same code-to-enum mapping as the main-thread branch. A change to either
                    // mapping must be made in both places.
                    if (gINativeEmbedListener != null) {
                        com.pelronix.embedded.EPxLogGroupType logGroup = com.pelronix.embedded.EPxLogGroupType.EPxLogGroupCore;
                        switch (nGroupType) {
                            case 0:
                                logGroup = com.pelronix.embedded.EPxLogGroupType.EPxLogGroupCore;
                                break;
                            case 1:
                                logGroup = com.pelronix.embedded.EPxLogGroupType.EPxLogGroupScript;
                                break;
                            case 2:
                                logGroup = com.pelronix.embedded.EPxLogGroupType.EPxLogGroupJni;
                                break;
                        }
                        com.pelronix.embedded.EPxLogLevelType logLevel = com.pelronix.embedded.EPxLogLevelType.EPxLogLevelLog;
                        switch (nLevelType) {
                            case 0:
                                logLevel = com.pelronix.embedded.EPxLogLevelType.EPxLogLevelLog;
                                break;
                            case 1:
                                logLevel = com.pelronix.embedded.EPxLogLevelType.EPxLogLevelWarn;
                                break;
                            case 2:
                                logLevel = com.pelronix.embedded.EPxLogLevelType.EPxLogLevelError;
                                break;
                            case 3:
                                logLevel = com.pelronix.embedded.EPxLogLevelType.EPxLogLevelDebug;
                                break;
                        }
                        gINativeEmbedListener.OnJniLog(logGroup, logLevel, strLog);
                    }
                }
            });
        }
        return true;
    }

    /**
     * 文件异步加载接口，每个新文件加载的时候触发
     * @param nFileOpId 文件操作id
     * @param pszFilePath 文件操作的路径或者uri
     * @param nOperateType 文件操作的访问类型
     * @return
     * @throws IOException
     */
    public static boolean CallJavaMgrStartLoadFile(int nFileOpId, String pszFilePath, int nOperateType) throws IOException {
        // The load listener passed along routes the result of the file-load operation back to
        // native under the same nFileOpId. The method returns the listener's own answer, or false
        // with no listener, in which case no load starts and no result is ever reported.
        if (gINativeEmbedListener != null) {
            return gINativeEmbedListener.StartLoadFile(nFileOpId, pszFilePath, nOperateType, new IPxNativeFileLoadListener() {
                @Override
                public int OnLoadedCall(int nFileOpId, String pszFilePath, int nState, byte[] bData) throws Exception {
                    //直接通过jni回调到引擎内
                    nativeFileLoaded(nFileOpId, pszFilePath, nState, bData);
                    // Always 0 once the result has been forwarded. No outcome of the native call
                    // is visible here.
                    return 0;
                }
            });
        }
        return false;
    }

    /**
     * 文件异步加载停止接口
     * @throws IOException
     */
    public static boolean CallJavaMgrStopLoadFile(int nFileOpId, String pszFilePath, int nOperateType) throws IOException {
        if (gINativeEmbedListener != null) {
            // Runs on the caller's thread. With no listener it returns false and does nothing.
            return gINativeEmbedListener.StopLoadFile(nFileOpId, pszFilePath, nOperateType);
        }
        return false;
    }

    /**
     * Java层view执行绘制数据
     * @param bViewData
     * @param nValidDataLen
     * @throws Exception
     */
    public static void CallJavaMgrViewPaintData(final byte[] bViewData, final int nValidDataLen) throws Exception {
        // On the main thread the frames are parsed at once. Otherwise the array reference is
        // captured and parsed later on the main thread. Because nothing is copied here, bViewData
        // must stay unchanged until the posted task has run.
        boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            ViewPaintDataInSafe(bViewData, nValidDataLen);
        } else {
            PxLog.Debug("CallJavaMgrViewPaintData not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    ViewPaintDataInSafe(bViewData, nValidDataLen);
                }
            });
        }
    }

    /**
     * Java层Canvas获取渲染和JS相关方法支持度
     * @param nIndex
     * @return
     * @throws Exception
     */
    public static boolean CallJavaViewCheckSupportCapability(int nIndex) throws Exception {
        // nIndex is used as an ordinal of EPxDrawCapabilitySupportType. A value outside its range
        // throws ArrayIndexOutOfBoundsException to the caller. Off the main thread the answer is
        // always false.
        boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            return PxCanvasMgr.Ptr().CheckSupport(EPxDrawCapabilitySupportType.values()[nIndex]);
        } else {
            PxLog.Error("CallJavaViewCheckSupportCapability must be call in main thread");
        }
        return false;
    }

    /**
     * 打开外部页面，传入一个加载的网页地址
     * @param pszUrl 要打开的url
     * @throws Exception
     */
    public static void CallJavaViewOnExternalOpen(final int nViewId, final int nOpenIndex, final String pszUrl, final String pszName, final String pszFeatures, final boolean bSameWindow) throws Exception {
        // The view is looked up once, on the calling thread. The posted task uses that result even
        // if the binding changes before the task runs.
        final com.pelronix.embedded.Native.PxNativeViewProxy pxViewBind = FindViewListenerById(nViewId);
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            if (pxViewBind != null) {
                if (pxViewBind.getViewListener() != null) {
                    // Opening completes asynchronously. OnOpened reports back with nOpenIndex so
                    // that native can match the reply to its request. nFlag travels as the error
                    // code, and bFlag is not forwarded.
                    pxViewBind.getViewListener().OnExternalOpen(pszUrl, pszName, pszFeatures, bSameWindow, new IPxExternOpenListener() {
                        @Override
                        public void OnOpened(int nNewViewId, int nFlag, boolean bFlag) {
                            nativeViewExternOpened(nOpenIndex, nNewViewId, nFlag);
                        }
                    });
                }
            } else {
                PxLog.Error("CallJavaViewOnExternalOpen ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewOnExternalOpen not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (pxViewBind != null) {
                        if (pxViewBind.getViewListener() != null) {
                            pxViewBind.getViewListener().OnExternalOpen(pszUrl, pszName, pszFeatures, bSameWindow, new IPxExternOpenListener() {
                                @Override
                                public void OnOpened(int nNewViewId, int nFlag, boolean bFlag) {
                                    nativeViewExternOpened(nOpenIndex, nNewViewId, nFlag);
                                }
                            });
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnExternalOpen ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * 关闭外部页面
     * @param nViewId 视图id
     * @throws Exception
     */
    public static void CallJavaViewOnExternalClose(final int nViewId) throws Exception {
        // Looked up before any posting. A ViewDestroy that runs before the deferred task still
        // leaves this captured proxy usable.
        final com.pelronix.embedded.Native.PxNativeViewProxy pxViewBind = FindViewListenerById(nViewId);
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            // Even on the main thread the close is posted with a 1 ms delay. OnExternalClose
            // therefore runs only after this call, and the code that invoked it on the main
            // thread, have returned.
            CallInMainThreadDelay(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (pxViewBind != null) {
                        if (pxViewBind.getViewListener() != null) {
                            pxViewBind.getViewListener().OnExternalClose();
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnExternalClose ViewId:" + nViewId + " not found");
                    }
                }
            }, 1);
        } else {
            PxLog.Debug("CallJavaViewOnExternalClose not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (pxViewBind != null) {
                        if (pxViewBind.getViewListener() != null) {
                            pxViewBind.getViewListener().OnExternalClose();
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnExternalClose ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * 引擎内部有error数据时候上报
     * @param pszErrorParams 错误参数
     * @param nErrorCode 错误码
     * @throws Exception
     */
    public static void CallJavaViewOnInternalError(final int nViewId, final String pszErrorParams, final int nErrorCode) throws Exception {
        // The listener receives the error code first and the parameter string second, which is the
        // reverse of this method's parameter order.
        final com.pelronix.embedded.Native.PxNativeViewProxy pxViewBind = FindViewListenerById(nViewId);
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            if (pxViewBind != null) {
                if (pxViewBind.getViewListener() != null) {
                    pxViewBind.getViewListener().OnInternalError(nErrorCode, pszErrorParams);
                }
            } else {
                PxLog.Error("CallJavaViewOnInternalError ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewOnInternalError not in main thread");
            // The posted copy delivers the same two values in the same order. Because both are
            // final captures, they are the values passed to this call.
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (pxViewBind != null) {
                        if (pxViewBind.getViewListener() != null) {
                            pxViewBind.getViewListener().OnInternalError(nErrorCode, pszErrorParams);
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnInternalError ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * 当显示窗口的显示性质发生变化的回调
     * @param bSet 窗口的显示性质发生改变
     * @throws Exception
     */
    public static void CallJavaViewSetWindowPass(final int nViewId, final boolean bSet) throws Exception {
        // The flag is passed on unchanged. When this runs off the main thread, it reaches the
        // listener only after the posted task runs.
        final com.pelronix.embedded.Native.PxNativeViewProxy pxViewBind = FindViewListenerById(nViewId);
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            if (pxViewBind != null) {
                if (pxViewBind.getViewListener() != null) {
                    pxViewBind.getViewListener().OnSetWindowPass(bSet);
                }
            } else {
                PxLog.Error("CallJavaViewSetWindowPass ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewSetWindowPass not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (pxViewBind != null) {
                        if (pxViewBind.getViewListener() != null) {
                            pxViewBind.getViewListener().OnSetWindowPass(bSet);
                        }
                    } else {
                        PxLog.Error("CallJavaViewSetWindowPass ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * 窗口的优先级设置调用
     * @param nPriority 窗口优先级数值
     * @throws Exception
     */
    public static void CallJavaViewSetWindowPriority(final int nViewId, final int nPriority) throws Exception {
        // The priority value is passed on unchanged to the listener. Nothing here checks its
        // range.
        final com.pelronix.embedded.Native.PxNativeViewProxy pxViewBind = FindViewListenerById(nViewId);
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            if (pxViewBind != null) {
                if (pxViewBind.getViewListener() != null) {
                    pxViewBind.getViewListener().OnSetWindowPriority(nPriority);
                }
            } else {
                PxLog.Error("CallJavaViewSetWindowPriority ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewSetWindowPriority not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (pxViewBind != null) {
                        if (pxViewBind.getViewListener() != null) {
                            pxViewBind.getViewListener().OnSetWindowPriority(nPriority);
                        }
                    } else {
                        PxLog.Error("CallJavaViewSetWindowPriority ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * 获取剪贴板文本内容
     * @return String 剪贴板字符串，非主线程时返回空字符串
     */
    public static String CallJavaViewGetClipboardText(final int nViewId) {
        // Reads the clipboard only on the main thread. From any other thread it returns "" without
        // reading it, so an empty clipboard and a wrong thread look the same.
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            return PxEmbedMgr.GetClipboard();
        }
        return "";
    }

    /**
     * 设置剪贴板文本内容（仅主线程有效）
     * @param pszText 剪贴板内容
     */
    public static void CallJavaViewSetClipboardText(final int nViewId, final String pszText) {
        // Off the main thread the text is discarded silently. Nothing is posted, and no error is
        // logged.
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxEmbedMgr.SetClipboard(pszText);
        }
    }

    /**
     * 创建图片资源
     * @param nViewId 视图id
     * @param pszImageUrl 图片地址
     * @return 图片id
     * @throws Exception
     */
    public static int CallJavaViewResCreateImage(final int nViewId, final String pszImageUrl) throws Exception {
        // Returns 0 when the view or its draw listener is missing, or when called off the main
        // thread. Callers can therefore treat 0 as "no image".
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxNativeViewProxy pxView = FindViewListenerById(nViewId);
            if (pxView != null && pxView.getDrawListener() != null) {
                return pxView.getDrawListener().CreateImage(pszImageUrl);
            } else {
                PxLog.Error("CallJavaViewResCreateImage ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Error("CallJavaViewResCreateImage must be call in main thread");
        }
        return 0;
    }

    /**
     * 删除自定义图片资源
     * @param nViewId 视图id
     * @param nImageId 删除图片id
     * @return 删除是否成功
     * @throws Exception
     */
    public static boolean CallJavaViewResDeleteImage(final int nViewId, final int nImageId) throws Exception {
        // Returns false for an unknown view or a wrong thread as well as for a failed delete. The
        // three cases can be told apart only through the log.
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxNativeViewProxy pxView = FindViewListenerById(nViewId);
            if (pxView != null && pxView.getDrawListener() != null) {
                return pxView.getDrawListener().DeleteImage(nImageId);
            } else {
                PxLog.Error("CallJavaViewResDeleteImage ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Error("CallJavaViewResDeleteImage must be call in main thread");
        }
        return false;
    }

    /**
     * 获取图片宽度或者高度
     * @param nViewId 视图id
     * @param nImageId 要查询的图片id
     * @param nAxis 查询图片宽度或者高度 0代表宽度 非0代表高度
     * @return 图片宽度或者高度 0代表异常
     * @throws Exception
     */
    public static int CallJavaViewResGetImageSize(final int nViewId, final int nImageId, final int nAxis) throws Exception {
        // An nAxis of 0 selects the width, and any other value, such as 1 or -1, selects the
        // height.
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxNativeViewProxy pxView = FindViewListenerById(nViewId);
            if (pxView != null && pxView.getDrawListener() != null) {
                if (nAxis == 0) {
                    return pxView.getDrawListener().GetImageWidth(nImageId);
                } else {
                    return pxView.getDrawListener().GetImageHeight(nImageId);
                }
            } else {
                PxLog.Error("CallJavaViewResGetImageSize ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Error("CallJavaViewResGetImageSize must be call in main thread");
        }
        return 0;
    }

    /**
     * 判断是否是外部图片资源
     * @param nViewId 视图id
     * @param nImageId 查询图片id
     * @return 是否是外部图片资源
     * @throws Exception
     */
    public static boolean CallJavaViewResIsExternalImage(final int nViewId, final int nImageId) throws Exception {
        // Returns false both for an image that is not external and when the query could not run.
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxNativeViewProxy pxView = FindViewListenerById(nViewId);
            if (pxView != null && pxView.getDrawListener() != null) {
                return pxView.getDrawListener().IsImageExternal(nImageId);
            } else {
                PxLog.Error("CallJavaViewResIsExternalImage ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Error("CallJavaViewResIsExternalImage must be call in main thread");
        }
        return false;
    }

    /**
     * 更新图片视图数据
     * @param nViewId 视图id
     * @param nImageId 更新图片id
     * @param nFormatType 更新数据格式对应 EPxPixelFormat
     * @param pUpdateImageData 更新帧图片数据
     * @return 是否更新成功
     * @throws Exception
     */
    public static boolean CallJavaViewResUpdateImageByRawData(final int nViewId, final int nImageId, final int X, final int Y, final int nUpdateWidth, final int nFormatType, final byte[] pUpdateImageData) throws Exception {
        // nFormatType is used as an ordinal of EPxPixelFormat. An out-of-range value throws
        // ArrayIndexOutOfBoundsException. X, Y and nUpdateWidth are passed on unchecked.
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxNativeViewProxy pxView = FindViewListenerById(nViewId);
            if (pxView != null && pxView.getDrawListener() != null) {
                return pxView.getDrawListener().UpdateImage(nImageId, X, Y, nUpdateWidth, EPxPixelFormat.values()[nFormatType], pUpdateImageData);
            } else {
                PxLog.Error("CallJavaViewResUpdateImageByRawData ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Error("CallJavaViewResUpdateImageByRawData must be call in main thread");
        }
        return false;
    }

    /**
     * Creates a slot through the view's draw listener. Like image creation, it returns 0 when the
     * view is missing or the call is off the main thread.
     */
    public static int CallJavaViewResCreateSlot(final int nViewId, final String pszSlotId, final String pszSlotUrl) throws Exception {
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxNativeViewProxy pxView = FindViewListenerById(nViewId);
            if (pxView != null && pxView.getDrawListener() != null) {
                return pxView.getDrawListener().CreateSlot(pszSlotId, pszSlotUrl);
            } else {
                PxLog.Error("CallJavaViewResCreateSlot ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Error("CallJavaViewResCreateSlot must be call in main thread");
        }
        return 0;
    }

    /**
     * Returns the listener's answer on success, and false when the view is missing or the call is
     * off the main thread.
     */
    public static boolean CallJavaViewResDeleteSlot(final int nViewId, final int nSlotId) throws Exception {
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxNativeViewProxy pxView = FindViewListenerById(nViewId);
            if (pxView != null && pxView.getDrawListener() != null) {
                return pxView.getDrawListener().DeleteSlot(nSlotId);
            } else {
                PxLog.Error("CallJavaViewResDeleteSlot ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Error("CallJavaViewResDeleteSlot must be call in main thread");
        }
        return false;
    }

    /**
     * Reads from the shared PxCanvasMgr, not from a particular view. Off the main thread it
     * returns "".
     */
    public static String CallJavaViewResDefaultFontName() throws Exception {
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            return PxCanvasMgr.Ptr().DefaultFontName();
        } else {
            PxLog.Error("CallJavaViewResDefaultFontName must be call in main thread");
        }
        return "";
    }

    /**
     * Also served by the shared PxCanvasMgr. A result of 0 can mean the call was made off the main
     * thread.
     */
    public static int CallJavaViewResDefaultFontSize() throws Exception {
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            return PxCanvasMgr.Ptr().DefaultFontSize();
        } else {
            PxLog.Error("CallJavaViewResDefaultFontSize must be call in main thread");
        }
        return 0;
    }

    /**
     * 磅值转换为像素
     * @param nPt 磅值
     * @return 像素值
     * @throws Exception
     */
    public static float CallJavaViewResPtToPix(final int nPt) throws Exception {
        // The conversion is done by PxCanvasMgr. Off the main thread 0.0f is returned, which no
        // caller can tell apart from a real zero.
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            return PxCanvasMgr.Ptr().PtToPix(nPt);
        } else {
            PxLog.Error("CallJavaViewResPtToPix must be call in main thread");
        }
        return 0.0f;
    }

    /**
     * 每个画布都需要进行字体加载
     * @param nViewId 视图id
     * @param pszFontName 创建的字体名字
     * @param nFontSize 创建字体大小
     * @param nFontStyle 创建字体样式 （EPxFontStyle）
     * @throws Exception
     */
    public static int CallJavaViewResCreateFont(final int nViewId, final String pszFontName,final int nFontSize, final int nFontWeight, final int nFontCharSet, final int nFontStyle) throws Exception {
        // Weight and charset are passed through as plain ints. Only nFontStyle is converted, as an
        // ordinal of EPxFontStyle, so an out-of-range style throws. A result of 0 means no font
        // was created.
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxNativeViewProxy pxView = FindViewListenerById(nViewId);
            if (pxView != null && pxView.getDrawListener() != null) {
                return pxView.getDrawListener().CreateFont(pszFontName, nFontSize, nFontWeight, nFontCharSet,  EPxFontStyle.values()[nFontStyle]);
            } else {
                PxLog.Error("CallJavaViewResCreateFont ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Error("CallJavaViewResCreateFont must be call in main thread");
        }
        return 0;
    }

    /**
     * 删除自定义字体
     * @param nViewId 视图id
     * @param nFontId 删除字体id
     * @return 是否删除成功
     * @throws Exception
     */
    public static boolean CallJavaViewResDeleteFont(final int nViewId, final int nFontId) throws Exception {
        // Returns false when the view is missing, the call is off the main thread, or the listener
        // refuses the delete.
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxNativeViewProxy pxView = FindViewListenerById(nViewId);
            if (pxView != null && pxView.getDrawListener() != null) {
                return pxView.getDrawListener().DeleteFont(nFontId);
            } else {
                PxLog.Error("CallJavaViewResDeleteFont ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Error("CallJavaViewResDeleteFont must be call in main thread");
        }
        return false;
    }

    /**
     * 获取Native层canvas字体信息
     * @param nViewId 视图id
     * @param nFontId 字体id
     * @param nInfoCode 信息code 见 EPxFontInfo
     * @return Font扩展信息
     * @throws Exception
     */
    public static int CallJavaViewResGetFontInfo(final int nViewId, final int nFontId, final int nInfoCode) throws Exception {
        // nInfoCode is used as an ordinal of EPxFontInfo. Any failure path returns 0, the same as
        // a real zero value.
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxNativeViewProxy pxView = FindViewListenerById(nViewId);
            if (pxView != null && pxView.getDrawListener() != null) {
                return pxView.getDrawListener().GetFontInfo(nFontId, EPxFontInfo.values()[nInfoCode]);
            } else {
                PxLog.Error("CallJavaViewResGetFontInfo ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Error("CallJavaViewResGetFontInfo must be call in main thread");
        }
        return 0;
    }

    /**
     * 注册字体，注册结果通过jni回调到引擎
     * @param nViewId 视图id
     * @param nRegFontId 注册字体索引
     * @param nFontStyle 字体样式 （EPxFontStyle）
     * @throws Exception
     */
    public static void CallJavaViewResRegisterFont(final int nViewId,final int nRegFontId, final String pszFontName, final String pszRegUrl,final String pszFontSlotId, final int nFontStyle) throws Exception {
        // Registration is asynchronous: success or failure reaches native later through
        // nativeFontRegister. If the view is missing or the call is off the main thread, no
        // listener is made and native never receives a reply for nRegFontId.
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxNativeViewProxy pxView = FindViewListenerById(nViewId);
            if (pxView != null && pxView.getDrawListener() != null) {
                pxView.getDrawListener().RegisterFont(pszFontName,pszRegUrl, pszFontSlotId,EPxFontStyle.values()[nFontStyle], new IPxRegisterFontListener() {
                    @Override
                    public void OnRegisterCall(boolean bSuccess) {
                        // The view id goes into the slot that the native declaration names
                        // nKernelId, together with nRegFontId, so that native can match the reply
                        // to its request.
                        nativeFontRegister(nRegFontId, nViewId,bSuccess);
                    }
                });
            } else {
                PxLog.Error("CallJavaViewResRegisterFont ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Error("CallJavaViewResRegisterFont must be call in main thread");
        }
    }

    /**
     * 获取字符串渲染长度
     * @param nViewId 视图id
     * @param nFontId 获取长度的字体id
     * @param pszText 需要获取宽度的字符串
     * @return 字符串宽度
     * @throws Exception
     */
    public static float CallJavaViewResTextWidth(final int nViewId, final int nFontId, final String pszText) throws Exception {
        // Measures the text with a font created for this view. Font ids belong to a view's draw
        // listener, so an id from another view may not resolve. Failure returns 0.0f.
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxNativeViewProxy pxView = FindViewListenerById(nViewId);
            if (pxView != null && pxView.getDrawListener() != null) {
                return pxView.getDrawListener().MeasureTextWidth(nFontId, pszText);
            } else {
                PxLog.Error("CallJavaViewResTextWidth ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Error("CallJavaViewResTextWidth must be call in main thread");
        }
        return 0.0f;
    }

    /**
     * 页面消息回调
     * @throws Exception
     */
    public static void CallJavaViewOnMessage(final int nViewId, final String strAction) throws Exception {
        // The message string is passed to the view listener unchanged. Off the main thread,
        // delivery waits for the posted task.
        final com.pelronix.embedded.Native.PxNativeViewProxy pxViewBind = FindViewListenerById(nViewId);
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            if (pxViewBind != null) {
                if (pxViewBind.getViewListener() != null) {
                    pxViewBind.getViewListener().OnMessage(strAction);
                }
            } else {
                PxLog.Error("CallJavaViewOnMessage ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewOnMessage not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (pxViewBind != null) {
                        if (pxViewBind.getViewListener() != null) {
                            pxViewBind.getViewListener().OnMessage(strAction);
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnMessage ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * 窗口变换事件回调
     * @param nTransType Transform信息 EPxTransformType
     * @param nMouseX 位置X
     * @param nMouseY 位置Y
     * @throws Exception
     */
    public static void CallJavaViewOnTransFromEvent(final int nViewId, final int nTransType, final int nMouseX, final int nMouseY) throws Exception {
        // nTransType is converted to EPxTransformType when the listener is called. On the posted
        // path, an out-of-range value therefore throws later on the main thread, not to this
        // caller.
        final com.pelronix.embedded.Native.PxNativeViewProxy pxViewBind = FindViewListenerById(nViewId);
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            if (pxViewBind != null) {
                if (pxViewBind.getViewListener() != null) {
                    pxViewBind.getViewListener().OnEventTransform(EPxTransformType.values()[nTransType], nMouseX, nMouseY);
                }
            } else {
                PxLog.Error("CallJavaViewOnTransFromEvent ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewOnTransFromEvent not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (pxViewBind != null) {
                        if (pxViewBind.getViewListener() != null) {
                            pxViewBind.getViewListener().OnEventTransform(EPxTransformType.values()[nTransType], nMouseX, nMouseY);
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnTransFromEvent ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }
    /**
     * 提示信息
     * @return Prompt提示信息
     * @throws Exception
     */
    public static String CallJavaViewOnPrompt(final int nViewId, final String pszText, final String pszDefaultText) throws Exception {
        // Prompts synchronously, and only on the main thread. From other threads it logs at debug
        // level and returns "" without showing anything. A missing view also yields "".
        boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxNativeViewProxy pxView = FindViewListenerById(nViewId);
            if (pxView != null && pxView.getViewListener() != null) {
                return pxView.getViewListener().OnEventPrompt(pszText, pszDefaultText);
            } else {
                PxLog.Error("CallJavaViewOnPrompt ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewOnPrompt not in main thread");
        }
        return "";
    }

    /**
     * 确认信息
     * @return Confirm确认信息
     * @throws Exception
     */
    public static boolean CallJavaViewOnConfirm(final int nViewId, final String pszText) throws Exception {
        // Answers only on the main thread. A wrong thread or a missing view returns false, the
        // same as a refusal.
        boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            PxNativeViewProxy pxView = FindViewListenerById(nViewId);
            if (pxView != null && pxView.getViewListener() != null) {
                // A listener's null answer counts as not confirmed.
                return Boolean.TRUE.equals(pxView.getViewListener().OnEventConfirm(pszText));
            } else {
                PxLog.Error("CallJavaViewOnConfirm ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewOnConfirm not in main thread");
        }
        return false;
    }

    /**
     * java层创建位图字体
     */
    public static int CallJavaCreateBitmapFont(final String pszFontKey, final int nFontSize, final int nBorderType, int[] pGlyphInfos) {
        // nBorderType is used as an ordinal of EPxFontStyle. This path has no thread check. It
        // returns -1 when PxFontBitmapMgr has no instance.
        if (PxFontBitmapMgr.Instance() != null) {
            return PxFontBitmapMgr.Instance().CreateBitmapFont(pszFontKey, nFontSize, EPxFontStyle.values()[nBorderType], pGlyphInfos);
        } else {
            PxLog.Error("CallJavaCreateBitmapFont error not init");
        }
        return -1;
    }

    /**
     * java层销毁位图字体
     */
    public static boolean CallJavaDestroyBitmapFont(final int nFontId) {
        // Returns false when no manager instance exists, and otherwise returns the manager's own
        // answer.
        if (PxFontBitmapMgr.Instance() != null) {
            return PxFontBitmapMgr.Instance().DestroyBitmapFont(nFontId);
        } else {
            PxLog.Error("CallJavaDestroyBitmapFont error not init");
        }
        return false;
    }

    /**
     * java层构建位图字体字形信息，结果写入pGlyphInfos
     */
    public static int CallJavaBitmapFontBuildText(final int nCharCode, final int nBoldScale, int nItalicWidth, final int pFontExtraInfo, int[] pGlyphInfos) {
        // Return codes: -1 off the main thread, -3 when no manager exists, and otherwise the
        // manager's own result. On success pGlyphInfos must hold at least 6 ints, or the writes
        // below throw.
        boolean bIsMainThread = IsInMainThread();
        if (!bIsMainThread) {
            PxLog.Error("CallJavaBitmapFontBuildText must be call in main thread"); //无法保证创建是否正确 只能以此方式规避异常
            return -1;
        }
        if (PxFontBitmapMgr.Instance() != null) {
            // A fresh info object is filled by the manager and then copied field by field into the
            // caller's array.
            PxBitmapGlyphInfo pxBitmapGlyphInfo = new PxBitmapGlyphInfo();
            int nRet = PxFontBitmapMgr.Instance().GetGlyphBitmapFontInfo(nCharCode, nBoldScale, pxBitmapGlyphInfo, nItalicWidth, pFontExtraInfo);
            // Written in this order: advance, left side bearing rate, top-left x, top-left y,
            // bottom-right x, bottom-right y. The copy runs whatever nRet the manager returned.
            pGlyphInfos[0] = pxBitmapGlyphInfo.mIntAdvance;
            pGlyphInfos[1] = pxBitmapGlyphInfo.mIntLeftSideBearingRate;
            pGlyphInfos[2] = pxBitmapGlyphInfo.mIntLeftTopX;
            pGlyphInfos[3] = pxBitmapGlyphInfo.mIntLeftTopY;
            pGlyphInfos[4] = pxBitmapGlyphInfo.mIntRightBottomX;
            pGlyphInfos[5] = pxBitmapGlyphInfo.mIntRightBottomY;
            return nRet;
        } else {
            PxLog.Error("CallJavaCreateBitmapFont error not init");
        }
        return -3;
    }
    /**
     * java层渲染位图字体字形数据，结果写入pGlyphInfos
     */
    public static int CallJavaBitmapFontRenderText(final int nCharCode, final int nBoldScale, int nItalicWidth, final int pFontExtraInfo, int[] pGlyphInfos) {
        // Same return codes as CallJavaBitmapFontBuildText: -1 off the main thread, -3 when no
        // manager exists.
        boolean bIsMainThread = IsInMainThread();
        if (!bIsMainThread) {
            PxLog.Error("CallJavaBitmapFontRenderText must be call in main thread"); //无法保证创建是否正确 只能以此方式规避异常
            return -1;
        }
        if (PxFontBitmapMgr.Instance() != null) {
            PxBitmapGlyphInfo pxBitmapGlyphInfo = new PxBitmapGlyphInfo();
            // The manager writes the render result straight into the caller's pGlyphInfos. The
            // array's required size is set by the manager.
            int nRet = PxFontBitmapMgr.Instance().RenderGlyphBitmapFontData(nCharCode, nBoldScale, nItalicWidth, pFontExtraInfo, pGlyphInfos);
            return nRet;
        } else {
            PxLog.Error("CallJavaBitmapFontRenderText error not init");
        }
        return -3;
    }

    /**
     * 检测字体对字符的支持
     * @param pszFontName 字体名字
     * @param nFontStyle 字体样式
     * @param nCharCode 检测字符
     */
    public static int CallJavaFunCheckNativeFontSupport(final String pszFontName, int nFontStyle, int nCharCode) {
        // No thread check. nFontStyle is passed to PxCanvasMgr as an int, without conversion to
        // EPxFontStyle.
        return PxCanvasMgr.Ptr().CheckFontSupport(pszFontName, nFontStyle, nCharCode);
    }

    /**
     * 按数据添加java层字体
     * @param szkey 字体key
     * @param bFontData 字体数据
     */
    public static boolean CallJavaFunAddNativeFontByData(final String szkey, byte[] bFontData) {
        // Registers the font bytes under szkey in the shared PxCanvasMgr. There is no thread
        // check, and the manager's answer is returned unchanged.
        return PxCanvasMgr.Ptr().AddFontByBuffer(szkey, bFontData);
    }

    /**
     * 按路径添加java层字体
     * @param szkey 字体key
     * @param pszFontName 字体路径
     */
    public static boolean CallJavaAddNativeFontByPath(final String szkey, final String pszFontName) {
        // The second argument is the font path despite its name. It is registered under szkey
        // through PxCanvasMgr.
        return PxCanvasMgr.Ptr().AddFontByPath(szkey, pszFontName);
    }

    /**
     * 页面加载完成回调
     * @throws Exception
     */
    public static void CallJavaViewOnLoadComplete(final int nViewId, final String strUrl, final int nCode) throws Exception {
        // The URL and the code reach the listener unchanged. As with the other event callbacks, a
        // call from a background thread returns before the listener runs.
        final com.pelronix.embedded.Native.PxNativeViewProxy pxViewBind = FindViewListenerById(nViewId);
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            if (pxViewBind != null) {
                if (pxViewBind.getViewListener() != null) {
                    pxViewBind.getViewListener().OnLoadComplete(strUrl, nCode);
                }
            } else {
                PxLog.Error("CallJavaViewOnLoadComplete ViewId:" + nViewId + " not found");
            }
        } else {
            PxLog.Debug("CallJavaViewOnLoadComplete not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (pxViewBind != null) {
                        if (pxViewBind.getViewListener() != null) {
                            pxViewBind.getViewListener().OnLoadComplete(strUrl, nCode);
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnLoadComplete ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * 监听业务页面销毁
     * @throws Exception
     */
    public static void CallJavaViewOnDestroy(final int nViewId) throws Exception {
        // Even on the main thread the notice is posted with a 1 ms delay, so OnViewDestroy runs
        // after the current main-thread call has returned. The proxy was captured beforehand, so
        // it survives a ViewDestroy that removes the binding in the meantime.
        final com.pelronix.embedded.Native.PxNativeViewProxy pxViewBind = FindViewListenerById(nViewId);
        final boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            CallInMainThreadDelay(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (pxViewBind != null) {
                        if (pxViewBind.getViewListener() != null) {
                            pxViewBind.getViewListener().OnViewDestroy();
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnDestroy ViewId:" + nViewId + " not found");
                    }
                }
            }, 1);
        } else {
            PxLog.Debug("CallJavaViewOnDestroy not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    if (pxViewBind != null) {
                        if (pxViewBind.getViewListener() != null) {
                            pxViewBind.getViewListener().OnViewDestroy();
                        }
                    } else {
                        PxLog.Error("CallJavaViewOnDestroy ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
    }

    /**
     * 激活输入，非主线程时投递到主线程执行并返回true
     */
    public static boolean CallJavaViewOnActivateInput(final int nViewId, int nKeyboardType, final String pszInputHint, final String pszTypeHint) {
        // On the main thread it returns the input system's result, or false when the view is
        // unbound. Off the main thread it posts the work and returns true at once, whatever the
        // later outcome.
        boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            boolean bRet = false;
            com.pelronix.embedded.Native.PxNativeViewProxy pxViewBind = FindViewListenerById(nViewId);
            if (pxViewBind != null) {
                // nKeyboardType is used as an ordinal of EPxKeyBoardType. An out-of-range value
                // throws here, or later on the main thread when the work is posted.
                bRet = PxInputSystem.OnActivateInput(nViewId, EPxKeyBoardType.values()[nKeyboardType], pszInputHint, pszTypeHint);
            } else {
                PxLog.Error("CallJavaViewOnActivateInput ViewId:" + nViewId + " not found");
            }
            return bRet;
        } else {
            PxLog.Debug("CallJavaViewOnActivateInput not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    // Unlike the event callbacks, the view is looked up when the posted task runs.
                    // A view destroyed before then is reported as not found and is not activated.
                    com.pelronix.embedded.Native.PxNativeViewProxy pxViewBind = FindViewListenerById(nViewId);
                    if (pxViewBind != null) {
                        PxInputSystem.OnActivateInput(nViewId, EPxKeyBoardType.values()[nKeyboardType], pszInputHint, pszTypeHint);
                    } else {
                        PxLog.Error("CallJavaViewOnActivateInput ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
        return true;
    }

    /**
     * 取消输入，非主线程时投递到主线程执行并返回true
     */
    public static boolean CallJavaViewOnDeactivateInput(final int nViewId) {
        // Same thread rule as activation: a direct result on the main thread, and an immediate
        // true when the work is posted.
        boolean bIsMainThread = IsInMainThread();
        if (bIsMainThread) {
            boolean bRet = false;
            com.pelronix.embedded.Native.PxNativeViewProxy pxViewBind = FindViewListenerById(nViewId);
            if (pxViewBind != null) {
                bRet = PxInputSystem.OnDeactivateInput(nViewId);
            } else {
                PxLog.Error("CallJavaViewOnDeactivateInput ViewId:" + nViewId + " not found");
            }
            return bRet;
        } else {
            PxLog.Debug("CallJavaViewOnDeactivateInput not in main thread");
            CallInMainThread(new PxMainCall() {
                @Override
                public void CallInMainUI() {
                    // The binding is checked again on the main thread. Input is deactivated only
                    // if the view is still bound when the task runs.
                    com.pelronix.embedded.Native.PxNativeViewProxy pxViewBind = FindViewListenerById(nViewId);
                    if (pxViewBind != null) {
                        PxInputSystem.OnDeactivateInput(nViewId);
                    } else {
                        PxLog.Error("CallJavaViewOnDeactivateInput ViewId:" + nViewId + " not found");
                    }
                }
            });
        }
        return true;
    }

    /**
     * 虚拟机销毁回调
     * @throws Exception
     */
    public static void CallJavaVmOnDestroy(final int nVMId) throws Exception {
        // VM callbacks run on the caller's thread, with no hop to the main thread. The contains
        // check and the lookup take the lock separately. A removal between them yields null, which
        // is skipped without a log.
        if (ContainsVmListenerById(nVMId)) {
            IPxVmListener pxVmBind = FindVmListenerById(nVMId);
            if (pxVmBind != null) {
                pxVmBind.OnDestroy();
            }
        } else {
            PxLog.Error("CallJavaVmOnDestroy nVMId:" + nVMId + " not found");
        }
    }

    /**
     * 虚拟机关闭外部页面回调
     * @throws Exception
     */
    public static void CallJavaVmOnExternalClose(final int nVMId) throws Exception {
        // A missing VM is logged, and nothing else happens.
        IPxVmListener pxVmBind = FindVmListenerById(nVMId);
        if (pxVmBind != null) {
            pxVmBind.OnExternalClose();
        } else {
            PxLog.Error("CallJavaVmOnExternalClose nVMId:" + nVMId + " not found");
        }
    }

    /**
     * 虚拟机打开外部页面回调
     * @throws Exception
     */
    public static int CallJavaVmOnExternalOpen(final int nVMId, final int nOpenIndex, final String pszUrl, final String pszName, final String pszFeatures, final boolean bSameWindow) throws Exception {
        // Returns the listener's own int. The listener's OnOpened reply is forwarded to
        // nativeVmExternOpened with nOpenIndex, so that native can match it to its request.
        IPxVmListener pxVmBind = FindVmListenerById(nVMId);
        if (pxVmBind != null) {
            return pxVmBind.OnExternalOpen(pszUrl, pszName, pszFeatures, bSameWindow, new IPxExternOpenListener() {
                @Override
                public void OnOpened(int nNewVmId, int nFlag, boolean bFlag) {
                    nativeVmExternOpened(nOpenIndex, nNewVmId, nFlag);
                }
            });
        }
        // Reached only when no listener is bound, because the found case returns above. 0 is then
        // returned.
        PxLog.Error("CallJavaVmOnExternalOpen nVMId:" + nVMId + " not found");
        return 0;
    }

    /**
     * 虚拟机内部错误回调
     * @throws Exception
     */
    public static void CallJavaVmOnInternalError(final int nVMId, final String pszErrorParams, final int nErrorCode) throws Exception {
        // As in the view version, the listener receives the error code before the parameter
        // string.
        IPxVmListener pxVmBind = FindVmListenerById(nVMId);
        if (pxVmBind != null) {
            pxVmBind.OnInternalError(nErrorCode, pszErrorParams);
        } else {
            PxLog.Error("CallJavaVmOnInternalError nVMId:" + nVMId + " not found");
        }
    }

    /**
     * 虚拟机加载完成回调
     * @throws Exception
     */
    public static void CallJavaVmOnLoadComplete(final int nVMId, final String strUrl, final int nCode) throws Exception {
        // The URL and the code are delivered synchronously to the bound VM listener on the
        // caller's thread.
        IPxVmListener pxVmBind = FindVmListenerById(nVMId);
        if (pxVmBind != null) {
            pxVmBind.OnLoadComplete(strUrl, nCode);
        } else {
            PxLog.Error("CallJavaVmOnLoadComplete nVMId:" + nVMId + " not found");
        }
    }

    /**
     * 虚拟机消息回调
     * @throws Exception
     */
    public static void CallJavaVmOnMessage(final int nVMId, final String strMessage) throws Exception {
        // Delivered synchronously on the caller's thread, so a slow listener blocks whoever raised
        // the message.
        IPxVmListener pxVmBind = FindVmListenerById(nVMId);
        if (pxVmBind != null) {
            pxVmBind.OnMessage(strMessage);
        } else {
            PxLog.Error("CallJavaVmOnMessage nVMId:" + nVMId + " not found");
        }
    }

    /**
     * Ids come from native, not from GetFreeId. An id greater than 0 means success, and only then
     * is a proxy bound. Otherwise the native value is returned unchanged and no callback can find
     * the view.
     */
    public static int ViewCreate(IPxViewListener pxViewBind, IPxViewDrawListener pxViewDrawListener, Surface surface, int nFrameWidth, int nFrameHeight, float nDensity, boolean bVirtualDisplay) {
        int nViewId = nativeViewCreate(surface, nFrameWidth, nFrameHeight, nDensity, bVirtualDisplay);
        if (nViewId > 0) {
            // The proxy pairs the two listeners. Paint data and resource callbacks use the draw
            // listener, and page events use the view listener.
            BindViewListener(nViewId, new com.pelronix.embedded.Native.PxNativeViewProxy(pxViewBind, pxViewDrawListener));
        }
        return nViewId;
    }

    public static int ViewDestroy(int nViewId) {
        // The binding is removed only when native reports 0. On failure, callbacks can still reach
        // the view's listeners.
        int nRet = nativeViewDestroy(nViewId);
        if (nRet == 0) {
            //移除去掉ViewListener
            RemoveViewListenerById(nViewId);
        }
        return nRet;
    }

    /**
     * Returns the native result code unchanged, with no Java-side checking of the URL or the view
     * id.
     */
    public static int ViewLoadUrl(int nViewId, String szUrl) {
        return nativeViewLoadUrl(nViewId, szUrl);
    }

    /**
     * The data bytes and the URL are handed to native as they are. The native result code is
     * returned.
     */
    public static int ViewLoadData(int nViewId, byte[] szData, String szUrl) {
        return nativeViewLoadData(nViewId, szData, szUrl);
    }

    /**
     * All event fields pass through unchanged, and bIsForceSync is forwarded for native to act on.
     */
    public static boolean ViewMouseEvent(int nViewId, int nAction, int nX, int nY, int nButton, int nClickCount, boolean bIsForceSync) {
        return nativeViewMouseEvent(nViewId, nAction, nX, nY, nButton, nClickCount, bIsForceSync);
    }

    /**
     * The parameter named nKeyCode is a String, and native receives it as its szTextInput
     * argument.
     */
    public static int ViewKeyBoardInput(int nViewId, String nKeyCode, boolean bAlt, boolean bControl,  boolean bShift) {
        return nativeViewKeyBoardInput(nViewId, nKeyCode, bAlt, bControl,  bShift);
    }


    public static boolean ViewKeyEvent(int nViewId, int nKeyCode) {
        return nativeViewKeyEvent(nViewId, nKeyCode);
    }

    /**
     * pInput goes into the slot that the native declaration calls nCount.
     */
    public static boolean ViewTouchEvent(int nViewId, int nAction, int nX, int nY, int pInput) {
        return nativeViewTouchEvent(nViewId, nAction, nX, nY, pInput);
    }

    public static void ViewUpdateScreenSize(int nViewId, int nX, int nY) {
        // No result is reported back, unlike ViewUpdateSize, which returns native's code.
        nativeViewUpdateScreenSize(nViewId, nX, nY);
    }

    public static int ViewUpdateSize(int nViewId, int nWidth, int nHeight) {
        return nativeViewUpdateSize(nViewId, nWidth, nHeight);
    }


    /**
     * Forwards to native and returns its int code. The message and its size are passed as given.
     */
    public static int ViewPostMessage(int nViewId, String pszMessage, int nMsgSize) {
        return nativeViewPostMessage(nViewId, pszMessage, nMsgSize);
    }

    /**
     * Returns native's reply string directly. Whether this waits for the page is decided on the
     * native side.
     */
    public static String ViewSendMessage(int nViewId, String pszMessage, int nMsgSize) {
        return nativeViewSendMessage(nViewId, pszMessage, nMsgSize);
    }

    public static int ViewClose(int nViewId) {
        // Separate from ViewDestroy. It leaves the Java binding in place, so callbacks for the
        // view still find its listeners.
        return nativeViewClose(nViewId);
    }

    public static void ViewResume(int nViewId) {
        nativeViewResume(nViewId);
    }

    public static void ViewPause(int nViewId) {
        nativeViewPause(nViewId);
    }

    /**
     * 获取内部默认字体
     * @return 字体名，为空时返回空字符串
     */
    public static String GetInnerDefaultFont() {
        String sRet ="";
        // A null from native is replaced by "", so callers never receive null.
        String sTempRet =nativeInnerGetDefaultFont();
        if(sTempRet!=null){
            return sTempRet;
        }
        return sRet;
    }


    /**
     * 获取内部默认字体大小
     * @return
     */
    public static int InnerGetDefaultFontSize() {
        // Forwards to native and returns the default font size it reports.
        return nativeInnerGetDefaultFontSize();
    }

    /**
     * 设置内部默认字体
     * @param pszFontName
     * @return
     */
    public static int SetInnerDefaultFont(String pszFontName) {
        return nativeSetInnerDefaultFont(pszFontName);
    }

    /**
     * 设置内部默认字体大小
     * @param pszFontSize
     * @return
     */
    public static int SetInnerDefaultFontSize(int pszFontSize) {
        return nativeSetInnerDefaultFontSize(pszFontSize);
    }


    /**
     * bHasWindow is a boxed Boolean. Passing null throws NullPointerException when it is unboxed
     * for nativeVMCreate. The listener is bound only for a returned id greater than 0.
     */
    public static int ScriptVMCreate(IPxVmListener pxVmBind, boolean bIsModule, Boolean bHasWindow, int nMaxHeapSize) {
        int nVMId = nativeVMCreate(bIsModule, bHasWindow, nMaxHeapSize);
        if (nVMId > 0) {
            BindVmListener(nVMId, pxVmBind);
        }
        return nVMId;
    }

    public static int ScriptVMDestroy(int nVMId,int nFlag){
        // As with views, the listener binding is dropped only when native reports 0.
        int nRet = nativeVMDestroy(nVMId, nFlag);
        if(nRet == 0) {
            //移除去掉VmListener
            RemoveVmListenerById(nVMId);
        }
        return nRet;
    }

    public static int ScriptVMFrameTick(int nVMId){
        // One VM tick on the caller's thread. It returns the native code.
        return nativeVMFrameTick(nVMId);
    }

    public static int ScriptVMDoBuffer(int nVMId, byte[] bScriptData, String strSRCUtf8, boolean bIsUseTryCatch, int nFlags){
        // The script bytes, the source string, bIsUseTryCatch and nFlags all pass through
        // unchanged to native.
        return nativeVMDoBuffer(nVMId, bScriptData, strSRCUtf8, bIsUseTryCatch,  nFlags);
    }

    public static int ScriptVMDoFile(int nVMId, String strPathUtf8, int nFlags){
        // Forwards the path and the flags. The native declaration calls the last parameter
        // nOpenFileType.
        return nativeVMDoFile(nVMId, strPathUtf8, nFlags);
    }

    public static int ScriptVMPostMessage(int nVMId, String strMsgUtf8, int nOriginProcessId){
        return nativeVMPostMessage(nVMId, strMsgUtf8, nOriginProcessId);
    }

    public static int ScriptVMPostMessageSafeThread(int nVMId, String strMsgUtf8, int nOriginProcessId){
        // Tells native whether the caller is on the main thread. Looper.myLooper() is null on a
        // thread without a looper, so such threads report false.
        return nativeVMPostMessageSafeThread(nVMId, strMsgUtf8, nOriginProcessId,Looper.myLooper() == Looper.getMainLooper());
    }

    public static String ScriptVMSendMessage(int nVMId, String strMsgUtf8, int nOriginProcessId, int nTimeout){
       return nativeVMSendMessage(nVMId, strMsgUtf8, nOriginProcessId,  nTimeout);
    }

    public static String ScriptVMSendMessageSafeThread(int nVMId, String strMsgUtf8, int nOriginProcessId, int nTimeout){
        // Same main-thread test as ScriptVMPostMessageSafeThread, added after the timeout.
        return nativeVMSendMessageSafeThread(nVMId, strMsgUtf8, nOriginProcessId, nTimeout,Looper.myLooper() == Looper.getMainLooper());
    }

    public static int ScriptVMFrameClose(int nVMId, int nOriginProcessId){
        // Forwards to nativeVMClose, and the Java-side VM binding stays in place.
        return nativeVMClose(nVMId, nOriginProcessId);
    }

    //当前线程绑定到虚拟机
    public static boolean ScriptVMAttachCurrentThread(int nVMId){
        // Forwards to native for the VM id and returns its boolean.
        return nativeVMAttachCurrentThread(nVMId);
    }

    public static boolean ScriptVMDetachCurrentThread(int nVMId){
        Looper.myLooper();
        Looper.getMainLooper();
        // Native decides the result. It is returned unchanged.
        boolean bRet = nativeVMDetachCurrentThread(nVMId);
        return bRet;
    }

    /**
     * The surface is declared as Object on the native side. ViewCreate passes an
     * android.view.Surface.
     */
    public static native int nativeViewCreate(Object surface, int nWidth, int nHeight, float nDensity, boolean bVirtualDisplay);

    public static native int nativeViewUpdateSize(int nViewId, int nWidth, int nHeight);

    public static native void nativeViewUpdateScreenSize(int nViewId, int nWidth, int nHeight);

    public static native int nativeViewDestroy(int nViewId);

    public static native int nativeViewLoadUrl(int nViewId, String szFullUrl);

    public static native int nativeViewLoadData(int nViewId, byte[] pData, String szExtUrl);

    public static native boolean nativeViewMouseEvent(int nViewId,  int nAction, int nX, int nY, int nButton, int nClickCount, boolean bIsForceSync);

    public static native int nativeViewKeyBoardInput(int nViewId, String szTextInput, boolean bAlt, boolean bControl, boolean bShift);

    public static native boolean nativeViewKeyEvent(int nViewId, int nKeyCode);

    public static native boolean nativeViewTouchEvent(int nViewId, int nAction, int nX, int nY, int nCount);

    public static native int nativeViewPostMessage(int nViewId, String pszMessage, int nMsgSize);

    public static native String nativeViewSendMessage(int nViewId, String pszMessage, int nMsgSize);

    public static native int nativeViewClose(int nViewId);

    public static native void nativeViewResume(int nViewId);

    public static native void nativeViewPause(int nViewId);

    public static native boolean nativeIsStartUp();

    /**
     * Receives the thread flag that Startup computes with IsInMainThread(), in the
     * bIsRunOnMainThread slot.
     */
    public static native int nativeStartup(Context context, AssetManager assetManager, String strDataPath, int nLinkSightBridgeId, int nDensityDpi, int nVersionExt, boolean bIsRunOnMainThread, boolean bUseEmbeddedRenderThread,String pURLInjectScriptString,int bIsModelScopeModel, boolean bQuickJsSupportLoadMJSModule, int bIsJsxModel, boolean bPageSharedContext
            ,String pExtResourceString, int bEnableDebug, boolean bAdvanceWindow, String pCKernelIdString, String pLauncherIdString);

    public static native int nativeShutdown();

    public static native void nativeMainFrameTick();

    //系统UI主线程帧循环回调接口
    public static native void nativeMainUIFrameTick();

    public static native void nativeBackGround();

    public static native boolean nativeVMAttachCurrentThread(int nVMId);

    public static native boolean nativeVMDetachCurrentThread(int nVMId);

    public static native void nativeThreadInit();

    public static native void nativeThreadUnInit();

    public static native void nativeForeGround();


    /**
     * Reached from the file-load listener that CallJavaMgrStartLoadFile creates, with the loader's
     * op id, path, state and bytes.
     */
    public static native void nativeFileLoaded(int nFileOpId, String pszFileUrl, int nState, byte[] bData);


    /**
     * Reached from the font registration listener, with the registration index, the view id and
     * the success flag.
     */
    public static native void nativeFontRegister(int nRegFontId, int nKernelId, boolean bSuccess);

    public static native int nativeVMCreate(boolean bIsModule, boolean bHasWindow, int nMaxHeapSize);

    public static native int nativeVMDestroy(int nVMId,int nFlag);

    public static native int nativeVMClose(int nVMId, int nOriginProcessId);

    public static native int nativeVMFrameTick(int nVMId);

    public static native int nativeVMDoBuffer(int nVMId, byte[] bScriptData, String strSRCUtf8, boolean bIsUseTryCatch, int nFlags);

    public static native int nativeVMDoFile(int nVMId, String strScriptPathUtf8, int nOpenFileType);

    public static native int nativeVMPostMessage(int nVMId, String strMsgUtf8, int nMsgSize);

    public static native String nativeVMSendMessage(int nVMId, String strMsgUtf8,  int nMsgSize, int nOriginProcessId);

    public static native int nativeVMPostMessageSafeThread(int nVMId, String strMsgUtf8, int nMsgSize, boolean bIsUIThread);

    public static native String nativeVMSendMessageSafeThread(int nVMId, String strMsgUtf8,  int nMsgSize, int nOriginProcessId,boolean bIsUIThread);

    /**
     * Receives the nFlag reported by the view listener's OnOpened in its nErrCode slot.
     */
    public static native void nativeViewExternOpened(int nOpenIndex, int nNewViewId, int nErrCode);

    /**
     * Receives the nFlag reported by the VM listener's OnOpened in its nErrCode slot.
     */
    public static native void nativeVmExternOpened(int nOpenIndex, int nNewVmId, int nErrCode);

    //获取native版本号
    public static native String nativeVersion();

    //是否启动jnilog
    public static native void nativeEnableJniLog(boolean bEnable);

    //是否启动jnilog 回调java层输出
    public static native void nativeEnableJniLogToJava(boolean bEnable);

    /**
     * Receives the ordinal of EPxLogLevelType from SwitchJniLogType.
     */
    public static native void nativeSwitchJniLogType(int nLogType, boolean bEnable);

    /**
     * Receives the ordinal of EPxLogGroupType from SwitchJniLogGroup, despite the parameter's
     * name.
     */
    public static native void nativeSwitchJniLogGroup(int nLogLevel, boolean bEnable);

    public static native int nativeSetInnerDefaultFont(String szFontName);

    public static native int nativeSetInnerDefaultFontSize(int nFontSize);

    /**
     * May return null. GetInnerDefaultFont converts null to "".
     */
    public static native String nativeInnerGetDefaultFont();

    public static native int nativeInnerGetDefaultFontSize();

    public static native int nativeAddInnerFontByPath(String pszFontPath,String szFontName,boolean bBorderText);

    public static native int nativeAddInnerFontByBuffer(String szFontName, byte[] pByteBuffer);

}
