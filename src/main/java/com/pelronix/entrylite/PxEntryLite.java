/*
 * Public entry point that opens a URL through the embedded engine and the lite client. OpenUrl
 * runs a fixed sequence on the main thread. It checks the activity given to SetActivity, starts
 * the embedded engine or calls ThreadInit if it already runs, does one-time global setup, starts
 * the SDK VM if needed, then sends the request. Results reach the host through PushMessage and the
 * listener from SetEventListener.
 */
package com.pelronix.entrylite;

import android.app.Activity;

import com.pelronix.embedded.EPxSystemFontLoadType;
import com.pelronix.embedded.PxEmbedMgr;

import java.lang.ref.WeakReference;

/**
 * 打开url启动游戏功能体
 * <li>提供打开URL地址的能力</li>
 *
 */
public class PxEntryLite {
    static {
        // Loaded when this class is initialized, with PxGameletCore ahead of PxEntryLite.
        System.loadLibrary("PxGameletCore");
        System.loadLibrary("PxEntryLite");
    }
    
    /**
     * Held weakly so this static does not keep the activity alive; GetActivity returns null before
     * SetActivity is called or once the activity is collected.
     */
    private static WeakReference<Activity> gMainActivity = null;
    private static boolean gGlobalInited = false;
    private static IPxEntryLiteListener gEventListener = null;

    /**
     * 获取主activity
     *
     * @return 设置的主activity
     */
    public static Activity GetActivity() {
        // Read into a local first so a concurrent SetActivity cannot swap the field between the
        // null check and get().
        WeakReference<Activity> mainActivity = gMainActivity;
        return mainActivity == null ? null : mainActivity.get();
    }

    /**
     * 打开URL地址启动游戏中心
     * 
     * @param url
     *            必须有效的URL地址
     * @return 返回结果
     */
    public static int OpenUrl(String url) {
        // 必须在主线程调用
        if (!Utils.IsInMainThread()) {
            Logger.Error("PxEntryLite OpenUrl error, must only be called from main thread");
            return EOpenUrlErrorCode.NOT_IN_MAIN_THREAD.getValue();
        }

        // 需要外界设置主activity
        Activity activity = GetActivity();
        if (null == activity) {
            Logger.Error("PxEntryLite OpenUrl error, activity not set");
            return EOpenUrlErrorCode.ACTIVITY_NOT_SET.getValue();
        }

        // 启动内嵌引擎
        if (!PxEmbedMgr.IsStartUp()) {
            PxEmbedMgr.NativeFontAbility(true);
            PxEmbedMgr.SystemFontAbility(true, EPxSystemFontLoadType.EPxSystemFontLoadEmpty, true);
            // Only a negative StartUp result aborts with EMBED_STARTUP_FAILED; zero or positive
            // counts as success.
            if (0 > PxEmbedMgr.StartUp(GetActivity(), 0, "GAMELET")) {
                Logger.Error("PxEntryLite OpenUrl error, startup failed");
                return EOpenUrlErrorCode.EMBED_STARTUP_FAILED.getValue();
            }
        }
        else {
            PxEmbedMgr.ThreadInit();
        }
        PxEmbedMgr.SetEnableKeyboardOverlay(true);

        // 初始化
        if (!gGlobalInited) {
            if (0 != OpenPlatformMgr.Initialize()) {
                Logger.Error("PxEntryLite OpenUrl error, openplatform initialize failed");
                return EOpenUrlErrorCode.GAMELET_STARTUP_FAILED.getValue();
            }
            EntryActionMgr.Initialize();
            LiteClient.Initialize();
            gGlobalInited = true;
        }
        // Checked on every call, so a VM stopped through ShutdownSdkVM is started again by the
        // next OpenUrl.
        if (!OpenPlatformMgr.IsSdkVMStartUp()) {
            OpenPlatformMgr.StartUpSdkVM();
        }

        return LiteClient.SendRequest(url);
    }

    static void PushMessage(int errcode, String data) {
        // Same local-copy pattern as GetActivity; with no listener set, the result is dropped.
        IPxEntryLiteListener listener = gEventListener;
        if (null != listener) {
            listener.OnResult(errcode, data);
        }
    }

    /**
     * 设置主activity
     *
     * @param v
     *            Activity类型
     */
    public static void SetActivity(Activity v) {
        gMainActivity = new WeakReference<Activity>(v);
    }

    /**
     * 设置EntryLite事件监听器
     * 
     * <li>可不调用，对外事件
     * 
     * @param listener
     */
    public static void SetEventListener(IPxEntryLiteListener listener) {
        PxEntryLite.gEventListener = listener;
    }
}
