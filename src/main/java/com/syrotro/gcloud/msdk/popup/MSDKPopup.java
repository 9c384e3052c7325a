/*
 * Static entry point for a scene-based popup SDK. init builds one popup manager and one config
 * manager under a lock, loads the config set, and prepares the shared login-state singleton.
 * requestRemoteConfig, run at most once after init, may replace the request host, stores the game
 * ID and key in that singleton, and starts a config update. setLoginState fills the user fields of
 * the same singleton. The show methods check their inputs, report each failure through the
 * callback as Action.ERROR, look up configs by scene string or scene type code, and pass them to
 * the popup manager on a new thread; the havePopupWindow overloads do the same lookups
 * synchronously.
 */
package com.syrotro.gcloud.msdk.popup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfigManager;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfigSet;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupUriConstants;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import java.util.ArrayList;

public class MSDKPopup {

    /**
     * Read outside the lock as a fast path. Because it is volatile and set last in init, a thread
     * that sees true also sees the managers assigned before it.
     */
    private static volatile boolean isInited = false;
    /**
     * Once true it stays true, so the remote config request can run only once per process.
     */
    private static volatile boolean isRequestedRemoteConfig = false;

    /**
     * Two separate monitors, so init and the remote request are each serialized on their own and
     * do not wait on each other.
     */
    private static Object initLock = new Object();
    private static Object requestLock = new Object();

    /**
     * Both stay null until init runs; most methods rely on the isInited check rather than testing
     * these for null.
     */
    private static MSDKPopupManager popupManager = null;
    private static MSDKPopupConfigManager configManager = null;

    /**
     * 初始化SDK，需要加载基础配置
     *
     * @param context 应用或者Activity的上下文
     */
    public static void init(Context context) {
        if (isInited) {
            return;
        }
        synchronized (initLock) {
            // Checked again because a second caller may have waited on the lock while the first
            // finished init.
            if (isInited) {
                return;
            }
            popupManager = new MSDKPopupManager(context);
            configManager = new MSDKPopupConfigManager(context);

            // first load local config set
            configManager.loadPopupConfig();

            MSDKPopupLoginState.getInstance().init(context);

            // Set only after every manager and the login state are ready, so the unlocked check at
            // the top never lets a caller see a half-built SDK.
            isInited = true;
        }

    }

    /**
     * 请求获取游戏配置，可以在init之后调用
     *
     * @param h      自定义请求的Host地址，为空时取默认的Host
     * @param gameID 游戏ID
     * @param apiKey API秘钥
     */
    public static void requestRemoteConfig(String h, String gameID, String apiKey) {
        // The checks run in order: init not run, then no config manager, then already requested.
        // Only the first two log an error; a repeat call is logged at debug level.
        if (!isInited) {
            MSDKPopupLog.e("MSDKPopup.init has not been executed!");
            return;
        }
        if (configManager == null) {
            MSDKPopupLog.e("configManager is null!");
            return;
        }
        if (isRequestedRemoteConfig) {
            MSDKPopupLog.d("requestRemoteConfig has been executed!");
            return;
        }
        synchronized (requestLock){
            if (isRequestedRemoteConfig) {
                return;
            }

            // A null or empty host keeps the current HOST. HOST is a static field, so a new value
            // applies to every later request that reads it.
            if (!TextUtils.isEmpty(h)) {
                MSDKPopupUriConstants.HOST = h;
            }

            // 记录默认的一些参数
            MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
            // Stored as given, with no check, so null IDs or keys reach the singleton unchanged.
            loginState.gameID = gameID;
            loginState.sdkKey = apiKey;

            configManager.startUpdateConfigSet();
            // Set after the update starts, so if startUpdateConfigSet throws, the flag stays false
            // and a later call can try again.
            isRequestedRemoteConfig = true;
        }
    }

    /**
     * 弹框之前必须要调用,用于设置用户登录信息
     *
     * @param channelID 平台ID
     * @param openID    用户OpenID
     * @param token     用户登录token
     * @param jwtToken  j加密数据
     */
    public static void setLoginState(int channelID, String openID, String token, String jwtToken) {
        // Returns without logging when init has not run, so login data set before init is dropped.
        if (!isInited) {
            return;
        }
        if (popupManager == null) {
            return;
        }
        // The same singleton that requestRemoteConfig writes to, but these four user fields are
        // separate from its game ID and key.
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        loginState.channelID = channelID;
        loginState.gOpenID = openID;
        loginState.token = token;
        loginState.jwtToken = jwtToken;
    }

    /**
     * 根据场景代码弹出某一特定配置的弹框
     *
     * @param activity 当前运行Activity
     * @param scene    场景代码
     * @param callback 结果返回接口
     */
    public static void showDialog(final Activity activity, String scene, final IMSDKPopupWindowCallback callback) {
        // Each early exit logs, then calls the callback only if one was given, with Action.ERROR
        // and a message.
        if (!isInited) {
            MSDKPopupLog.e("MSDKPopup.init has not been executed!");
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.init has not been executed!");
            }
            return;
        }

        if (activity == null) {
            MSDKPopupLog.e("MSDKPopup.show failed: activity is null");
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.show failed: activity is null");
            }
            return;
        }
        if (TextUtils.isEmpty(scene)) {
            MSDKPopupLog.e("MSDKPopup.show failed: scene is empty");
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.show failed: scene is empty");
            }
            return;
        }

        // The config set is read at call time, so the result depends on whatever set the config
        // manager holds at that moment.
        MSDKPopupConfigSet configSet = configManager.getPopupConfigSet();
        if (configSet == null || !configSet.isInited()) {
            MSDKPopupLog.e("configSet is null or not initialized");
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "There are no valid popups to show!");
            }
            return;
        }

        final MSDKPopupConfig config = configSet.getPopupByScene(scene);
        if (config == null) {
            MSDKPopupLog.e("config is null");
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "There are no popups to show!");
            }
            return;
        }

        // A new thread per call, so showDialog returns before any popup work runs. This
        // single-config path passes true as the last argument; showDialogs passes false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                popupManager.show(activity, config, callback, true);
            }
        }).start();

    }

    /**
     * 根据场景类型弹出配置的弹框，通常用于游戏开始阶段批量弹框
     *
     * @param activity  当前运行Activity
     * @param sceneCode 场景代码属于SceneType.java中的类型
     * @param callback  结果返回接口
     */
    public static void showDialogs(final Activity activity, int sceneCode, final IMSDKPopupWindowCallback callback) {
        if (!isInited) {
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.init has not been executed!");
            }
            return;
        }

        if (activity == null) {
            MSDKPopupLog.e("MSDKPopup.show failed: activity is null");
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.show failed: activity is null");
            }
            return;
        }


        // Codes that map to SceneType.ERROR are rejected here, before the config set is checked.
        final MSDKPopupConfig.SceneType sceneType = MSDKPopupConfig.SceneType.valueOf(sceneCode);
        if (sceneType == MSDKPopupConfig.SceneType.ERROR) {
            MSDKPopupLog.e("MSDKPopup.show failed: sceneType is invalid");
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "MSDKPopup.show failed: sceneType is invalid");
            }
            return;
        }

        MSDKPopupConfigSet configSet = configManager.getPopupConfigSet();
        if (configSet == null || !configSet.isInited()) {
            MSDKPopupLog.e("configSet is null or not initialized");
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "There are no valid popups to show!");
            }
            return;
        }

        final  ArrayList<MSDKPopupConfig> sceneConfigs = configSet.getPopupsBySceneType(sceneType);
        // A null list and an empty list are both reported as an error, though only logged at debug
        // level.
        if (sceneConfigs == null || sceneConfigs.size() <= 0) {
            MSDKPopupLog.d("there are no valid dialogs");
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "There are no popups to show!");
            }
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                popupManager.show(activity, sceneConfigs, callback, false);
            }
        }).start();

    }

    /**
     * 检查是否有弹框某一特定配置的弹框
     *
     * @param context 应用或者Activity的上下文
     * @param scene   场景代码
     * @return 返回是否有可弹出的弹框
     */
    public static boolean havePopupWindow(Context context, String scene) {
        // No activity is needed here. The result comes from shouldPopup with false as the flag,
        // the same call the int overload makes for each config.
        if (!isInited) {
            MSDKPopupLog.e("MSDKPopup.init has not been executed!");
            return false;
        }

        if (TextUtils.isEmpty(scene)) {
            MSDKPopupLog.e("MSDKPopup.havePopupWindow failed: scene is empty");
            return false;
        }

        MSDKPopupConfigSet configSet = configManager.getPopupConfigSet();

        if (configSet == null || !configSet.isInited()) {
            MSDKPopupLog.e("configSet is null or not initialized");
            return false;
        }
        // The lookup result goes straight to shouldPopup without a null test, unlike in
        // showDialog.
        final MSDKPopupConfig config = configSet.getPopupByScene(scene);

        return popupManager.shouldPopup(config, false);
    }

    /**
     * 根据场景类型检查是否有弹框配置的弹框，通常用于游戏开始阶段
     *
     * @param context   应用或者Activity的上下文
     * @param sceneCode 场景代码属于SceneType.java中的类型
     * @return 返回是否有可弹出的弹框
     */
    public static boolean havePopupWindow(Context context, int sceneCode) {
        // The config set is checked before the scene type here, the reverse of the order in
        // showDialogs. An invalid code still gives false either way.
        if (!isInited) {
            MSDKPopupLog.e("MSDKPopup.init has not been executed!");
            return false;
        }

        MSDKPopupConfigSet configSet = configManager.getPopupConfigSet();

        if (configSet == null || !configSet.isInited()) {
            MSDKPopupLog.e("configSet is null or not initialized");
            return false;
        }
        MSDKPopupConfig.SceneType sceneType = MSDKPopupConfig.SceneType.valueOf(sceneCode);
        if (sceneType == MSDKPopupConfig.SceneType.ERROR) {
            MSDKPopupLog.e("sceneType is invalid");
            return false;
        }
        ArrayList<MSDKPopupConfig> sceneConfigs = configSet.getPopupsBySceneType(sceneType);
        if (sceneConfigs == null || sceneConfigs.size() <= 0) {
            MSDKPopupLog.d("sceneConfigs size is 0");
            return false;
        }
        // Stops at the first config that shouldPopup accepts. For example, in a list of three
        // where the second qualifies, the third is never checked.
        for (MSDKPopupConfig config : sceneConfigs) {
            if (popupManager.shouldPopup(config, false)) {
                return true;
            }
        }
        MSDKPopupLog.d("there are no valid dialogs");
        return false;
    }
}
