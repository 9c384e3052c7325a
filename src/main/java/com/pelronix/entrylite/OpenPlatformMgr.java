/*
 * Bridges Java to native platform functions. Window events, messages and config are passed
 * unchanged to native methods, and Initialize sets up an EntryLite cache folder and entry info for
 * native code. StartUpSdkVM creates a single PxVm and gives it a config and a core binary. These
 * come from a downloaded cdn folder when its hashes and version check out, and from bundled assets
 * otherwise. gSdkVm, gSdkAvailable and gInitializedCmdHandler are shared static state.
 * Availability turns true only after the S2E_SDK_INITIALIZED command arrives, and ShutdownSdkVM
 * resets all three.
 */
package com.pelronix.entrylite;

import android.os.Build;

import com.pelronix.embedded.PxVm;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台物理服务定制
 *
 */
class OpenPlatformMgr {

    /**
     * The single VM instance; null means not started, which is what IsSdkVMStartUp reports and
     * what both StartUpSdkVM and ShutdownSdkVM test before acting.
     */
    private static PxVm gSdkVm = null;
    /**
     * Set true only by the S2E_SDK_INITIALIZED handler and reset to false on both startup and
     * shutdown, so it can be false while gSdkVm is already non-null.
     */
    private static boolean gSdkAvailable = false;
    /**
     * Kept so ShutdownSdkVM can pass RemoveCmdHandler the very handler object that StartUpSdkVM
     * registered.
     */
    private static ICmdHandler gInitializedCmdHandler = null;

    /**
     * 通知平台一个窗口关闭了
     *
     * @param viewId
     *            窗口id
     *
     */
    public static void InformWindowClosed(int viewId) {
        nativeInformWindowClosed(viewId);
    }

    /**
     * 通知平台一个窗口的网页加载完成了
     *
     * @param viewId
     *            窗口id
     * @param url
     *            网页url
     * @param isSuccess
     *            是否成功
     *
     */
    public static void InformWindowLoaded(int viewId, String url, boolean isSuccess) {
        nativeInformWindowLoaded(viewId, url, isSuccess);
    }

    /**
     * 通知平台一个窗口收到了消息
     *
     * @param viewId
     *            窗口id
     * @param message
     *            消息内容，json格式字符串
     *
     */
    public static void InformWindowMessage(int viewId, String message) {
        nativeInformWindowMessage(viewId, message);
    }

    /**
     * 通知平台一个窗口要链接跳转
     *
     * @param viewId
     *            窗口id
     * @param appId
     *            app id
     * @param winInfo
     *            窗口标签
     * @param targeturl
     *            目标窗口url
     *
     */
    public static void InformWindowOpenRequest(int viewId, String appId, String winInfo, String targeturl, boolean replaceWindow) {
        nativeInformWindowOpenRequest(viewId, appId, winInfo, targeturl, replaceWindow);
    }

    /**
     * 初始化EntryLite服务
     *
     */
    public static int Initialize() {
        nativeInitialize();
        // set cache path
        File dir = new File(Utils.GetExternalCacheDir(PxEntryLite.GetActivity()), "EntryLite");
        // StartUpSdkVM looks for gameletcore.bin, config.json and cdn.json inside this cdn
        // subfolder, so it must be a directory; a plain file with that name is deleted first so
        // mkdirs can create the folder. Native code receives the parent EntryLite path, not the
        // cdn path.
        File cdn_dir = new File(dir, "cdn");
        if ((cdn_dir.exists() && cdn_dir.isFile())) {
            cdn_dir.delete();
        }
        if (!cdn_dir.exists()) {
            cdn_dir.mkdirs();
        }
        nativeSetCachePath(dir.getAbsolutePath());
        // set entry info
        try {
            // Produces a small JSON object such as {"entryType":"AndroidApp","entryVersion":"13"},
            // with the version taken from Build.VERSION.RELEASE; if building it throws
            // JSONException, no entry info is sent.
            JSONObject entryRequestInfo = new JSONObject();
            entryRequestInfo.put("entryType", "AndroidApp");
            entryRequestInfo.put("entryVersion", Build.VERSION.RELEASE);
            nativeSetEntryInfo(entryRequestInfo.toString());
        }
        catch (JSONException e) {
        }

        // Always returns 0; neither the cache folder setup nor the JSON step reports failure to
        // the caller.
        return 0;
    }

    /**
     * Sdk是否就绪可用
     *
     * @return 是否可用
     */
    public static boolean IsSdkAvailable() {
        return gSdkAvailable;
    }

    /**
     * Sdk虚拟机是否启动
     *
     * @return 是否启动
     */
    public static boolean IsSdkVMStartUp() {
        return null != gSdkVm;
    }

    /**
     * 通知平台消息
     *
     * @param message
     *            消息内容，json格式字符串
     *
     */
    public static void SendMessage(String message) {
        nativeSendMessage(message);
    }

    /**
     * 设置平台配置
     *
     * @param json
     *            json格式字符串配置
     *
     */
    public static int SetConfig(String json) {
        return nativeSetConfig(json);
    }

    /**
     * 销毁SDK虚拟机
     *
     */
    public static void ShutdownSdkVM() {
        // Does nothing when no VM exists, so repeated calls have no further effect.
        if (null != gSdkVm) {
            if (null != gInitializedCmdHandler) {
                CmdDispatcher.RemoveCmdHandler(ECommand.S2E_SDK_INITIALIZED, gInitializedCmdHandler);
                gInitializedCmdHandler = null;
            }
            // Availability is cleared before Destroy, so IsSdkAvailable already reports false
            // while the VM is being torn down.
            gSdkAvailable = false;
            gSdkVm.Destroy(-1);
            gSdkVm = null;
        }
    }

    /**
     * 启动SDK虚拟机
     *
     */
    public static void StartUpSdkVM() {
        // Only one VM is created; a second call while gSdkVm is set only logs a warning.
        if (null == gSdkVm) {
            gSdkAvailable = false;

            gSdkVm = new PxVm();
            // The listener is attached before Init and DoFile, so it is in place for any events
            // raised while the VM starts and loads its binary.
            gSdkVm.SetPxVmListener(new PxVmListenerImpl());

            // init vm
            gSdkVm.Init(true, -1);

            // This is the same location Initialize prepares. If the cdn folder or its files are
            // missing, validation fails and the bundled assets are used instead.
            File cacheDir = new File(Utils.GetExternalCacheDir(PxEntryLite.GetActivity()), "EntryLite");
            File cdnDir = new File(cacheDir, "cdn");

            // binary file
            File coreFile = new File(cdnDir, "gameletcore.bin");
            // config file
            File confFile = new File(cdnDir, "config.json");
            // cdn json file
            File cdnFile = new File(cdnDir, "cdn.json");

            // Config and binary always come from the same source: both from cdn when every check
            // passes, otherwise both from assets, so a cdn config is never paired with the bundled
            // binary.
            boolean useCdn = ValidateCdnResources(coreFile, confFile, cdnFile);
            if (useCdn) {
                String config_json = Utils.ReadSystemFile(confFile.getAbsolutePath());
                nativeSetConfig(config_json);
                gSdkVm.DoFile(coreFile.getAbsolutePath(), -1);
                Logger.Debug("loaded cdn gameletcore binary");
            }
            else {
                // If the asset cannot be read, ReadAssetFile returns null and that null is what
                // nativeSetConfig receives.
                String config_json = Utils.ReadAssetFile(PxEntryLite.GetActivity(), "openplatform/config.json");
                nativeSetConfig(config_json);
                gSdkVm.DoFile("asset://openplatform/gameletcore.bin", -1);
                Logger.Debug("loaded embedded gameletcore binary");
            }

            // add [initialized] callback
            gInitializedCmdHandler = new ICmdHandler() {
                @Override
                public void Process(String msgContent) {
                    gSdkAvailable = true;
                }
            };
            CmdDispatcher.AddCmdHandler(ECommand.S2E_SDK_INITIALIZED, gInitializedCmdHandler);
        }
        else {
            Logger.Warn("Openplatform vm has been started up");
        }
    }

    /**
     * Returns true only when all three files exist and the MD5 of the binary and config equal
     * binaryMd5 and configMd5 from cdn.json, ignoring case. serverVersion must also equal the
     * client version. A missing key, unparsable JSON or any other exception yields false.
     */
    private static boolean ValidateCdnResources(File coreFile, File confFile, File cdnFile) {
        // all exists?
        if (!coreFile.exists() || !confFile.isFile() || !cdnFile.exists()) {
            Logger.Warn("one of cdn resources not found, validate resources failed");
            return false;
        }
        // validation
        String coreMd5 = Utils.HashFile(coreFile.getAbsolutePath());
        String confMd5 = Utils.HashFile(confFile.getAbsolutePath());
        String sdkVersion = LiteClient.GetClientVersion();
        String cdnInfo = Utils.ReadSystemFile(cdnFile.getAbsolutePath());
        try {
            JSONObject cdn_info = new JSONObject(cdnInfo);
            String expectedCoreMd5 = cdn_info.getString("binaryMd5");
            String expectedConfMd5 = cdn_info.getString("configMd5");
            String expectedVersion = cdn_info.getString("serverVersion");

            // HashFile returns null on a read failure, which counts as a mismatch here; hex case
            // is ignored, so a hash "ab" would match an expected "AB".
            if (coreMd5 == null || !coreMd5.equalsIgnoreCase(expectedCoreMd5)) {
                Logger.Warn(String.format("gameletcore binary md5 not match! hash:%s expected:%s", coreMd5, expectedCoreMd5));
                return false;
            }
            if (confMd5 == null || !confMd5.equalsIgnoreCase(expectedConfMd5)) {
                Logger.Warn(String.format("gameletcore config md5 not match! hash:%s expected:%s", confMd5, expectedConfMd5));
                return false;
            }
            // Cdn files made for a different client version are rejected even if their hashes
            // match; a null client version throws here and is caught below as a failure.
            if (!sdkVersion.equalsIgnoreCase(expectedVersion)) {
                Logger.Warn(String.format("gameletcore sdk version not match! client:%s server:%s", sdkVersion, expectedVersion));
                return false;
            }
        }
        catch (Exception e) {
            Logger.Warn(String.format("validate resources failed, error:%s, info:%s", e.getMessage(), cdnInfo));
            return false;
        }
        Logger.Warn("gameletcore cdn resources validated");
        return true;
    }

    /**
     * Native counterparts; each public method above forwards its arguments to one of these
     * unchanged.
     */
    private native static void nativeInformWindowClosed(int viewId);

    private native static void nativeInformWindowLoaded(int viewId, String url, boolean isSuccess);

    private native static void nativeInformWindowMessage(int viewId, String message);

    private native static void nativeInformWindowOpenRequest(int viewId, String appId, String winInfo, String targeturl, boolean replaceWindow);

    private native static void nativeInitialize();

    private native static void nativeSendMessage(String message);

    private native static void nativeSetCachePath(String path);

    private native static int nativeSetConfig(String json);

    private native static void nativeSetEntryInfo(String json);
}
