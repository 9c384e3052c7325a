/*
 * Runs one H5 popup scene, identified by a scene ID, on top of a game Activity. Load stores the
 * Activity and fetches the scene configuration on a worker thread, fills in defaults, preloads
 * cached files and builds a WebViewEntity on the main thread. Show then displays that web view
 * either in a separate WebViewActivity or as a KeyEventRelativeLayout added over the game
 * Activity's content, and CallJS queues script until the page has rendered and finished loading.
 * Hide, Hibernate, closePanel and Release take the panel down, while EventManager events reach the
 * update overloads and are matched by mSceneID. The game Activity is static and shared by every
 * scene, and SceneManager.sceneMap keeps only the newest Scene for each ID.
 */
package com.tencent.vasd.h5ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import com.tencent.vasd.Startup;
import com.tencent.vasd.config.ScenesConfig;
import com.tencent.vasd.constants.ConstantEnum;
import com.tencent.vasd.constants.ResourceConstant;
import com.tencent.vasd.entities.ActivityEventEntity;
import com.tencent.vasd.entities.AnimatorEntity;
import com.tencent.vasd.entities.ExtNativeCallEntity;
import com.tencent.vasd.entities.ExtNativeCallJSEntity;
import com.tencent.vasd.entities.JSCallbackEntity;
import com.tencent.vasd.entities.JSPromptEventEntity;
import com.tencent.vasd.entities.SetViewFrameEntity;
import com.tencent.vasd.entities.StringEventEntity;
import com.tencent.vasd.entities.WebViewLoadEntity;
import com.tencent.vasd.sdk.R;
import com.tencent.vasd.utils.ColorUtils;
import com.tencent.vasd.utils.LogHandler;
import com.tencent.vasd.utils.Observer.EventManager;
import com.tencent.vasd.utils.Observer.IObserver;
import com.tencent.vasd.utils.ScenesConfigRequest;
import com.tencent.vasd.utils.ScenesUtils;
import com.tencent.vasd.utils.ScreenUtils;
import com.tencent.vasd.utils.ShareWX;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class Scene extends BaseScene implements IObserver {
    /**
     * Written by every successful doLoad, so all scenes use the Activity from the most recent
     * Load; the reflection helpers and getGameActivity read it too.
     */
    private static Activity mGameActivity; //全局的
    /**
     * Stays null until the worker thread in loadWebView assigns the fetched configuration; while
     * it is null, doLoad always goes through loadWebView and fetches again.
     */
    public ScenesConfig config; //当前config
    /**
     * Copied from config.data.configure.useSeparateActivity when the configuration arrives and
     * false before that, so a Show that comes before the config uses the overlay path.
     */
    public boolean useSeparateActivity = false; //是否使用独立的activity

    /**
     * Error code from the last WEBVIEWCHANGE failure (state 2); it is appended to the translated
     * failure message in initRLayout and in ACTIVITYSHOWFAIL.
     */
    private String errorCode = "";

    private Context mContext; //每次Load时候设置
    private String mExtraArgs = ""; //每次Load时候传入的
    /**
     * Key under which this scene sits in SceneManager.sceneMap; every event handler compares the
     * event's sceneID with it before acting.
     */
    private int mSceneID;

    public KeyEventRelativeLayout curRL; //弹窗的 RelativeLayout
    private ImageView closeBtn;//关闭按钮
    public static ValueCallback uploadMessage;
    public static Intent uploadIntent;
    /**
     * Reused across loads: afterGetConfigExec only builds a new one when this is null, and doLoad
     * treats a released web view inside it as a reason to reload.
     */
    public WebViewEntity webViewEntity; //Load时生成
    /**
     * Reset by Hibernate, closePanel and Release, so the next display fires the 'show' event into
     * the page again.
     */
    public boolean hasShowEvent = false;//判断是否处理过 show事件，防止重复处理
    private int screenW = 0;//屏幕宽度 一般只有第一次计算
    private int screenH = 0;//屏幕长度 一般只有第一次计算
    private int left = 0; //配置的left
    private int top = 0; //配置的top
    private int width = 0; //配置的width
    private int height = 0; //配置的height
    private float lastX; //记录上次的X
    private float lastY;//记录上次的Y
    private float lastTop;//记录上次top
    private float lastBottom;//记录上次bottom
    private float lastLeft;//记录上次left
    private float lastRight;//记录上次right
    /**
     * Set by ACTIVITYCREATE and cleared by ACTIVITYDESTROY; while it is non-null, Show returns at
     * once and Awake skips the overlay path.
     */
    public WebViewActivity webViewActivity = null;
    /**
     * Created fresh each time the one-second loading delay in initRLayout fires; onLoadFinish
     * pauses it.
     */
    private AnimatorEntity loadingAni = null;
    private ImageView loadingImg = null;
    private ImageView failImg = null;
    private TextView tips = null;
    private View backBtn = null;
    private TextView backTxt = null;
    /**
     * Becomes true only on WEBVIEWCHANGE state 1 and is reset before each load and on hibernate;
     * it gates the CallJS queue flush, the delayed spinner and the delayed close button.
     */
    private boolean isLoadFinished = false;
    /**
     * Set only on overlay-mode load failure; while it is true, initRLayout does not add the web
     * view and shows the failure views instead.
     */
    private boolean loadFail = false;
    /**
     * True from initRLayout until closePanel, Hibernate or Release; the delayed runnables check it
     * so they do nothing once the panel is gone.
     */
    private boolean panelShow = false;
    private boolean canPreload = true;//是否能进行预加载
    private boolean canPrerender = true;//是否能进行预渲染
    /**
     * Each entry pairs script with the caller's callback ID; entries run in insertion order when
     * loading finishes and are dropped without a result when the scene hides or hibernates.
     */
    private ArrayList<JSCallbackEntity> jsCodeList = new ArrayList<>();//记录待执行的JS代码

    /**
     * objId goes to BaseScene unchanged. A failure while registering is only logged, so the object
     * is still built but may receive no events.
     */
    public Scene(long objId) {
        super(objId);
        try {
            registerEvent();
        } catch (Exception r) {
            Log.e("VASD test Scene -> ", r.getMessage());
        }
    }

    /**
     * Any Throwable from BaseScene.GetLanguage makes the result "EN". The value is HTML-encoded,
     * so quotes and angle brackets become entities before SetWebViewLanguage places it inside a
     * script string.
     */
    public static String GetLanguage() {
        String language;
        try {
            language = BaseScene.GetLanguage();
        } catch (Throwable e) {
            System.out.println("GetLanguage error:" + e.getLocalizedMessage());
            language = "EN";
        }
        System.out.println("getI18nLanguage language=" + language);
        return TextUtils.htmlEncode(language);
    }

    /**
     * Forwards to BaseScene.Log and swallows any Throwable, so logging from error handlers never
     * throws back into them.
     */
    public static void Log(String msg) {
        try {
            BaseScene.Log(msg);
        } catch (Throwable e) {
            System.out.println("Log error:" + e.getLocalizedMessage());
        }
    }

    /**
     * Sends the current language to the page through H5UI.fireEvent('languageDidChange'). Errors
     * from the web view are printed and ignored. The language is returned even when webView is
     * null or nothing was sent.
     */
    public static String SetWebViewLanguage(WebView webView) {
        String language = GetLanguage();
        if (!TextUtils.isEmpty(language) && webView != null) {
            // The language sits inside double quotes in the script; because GetLanguage
            // HTML-encodes it, a double quote in the value arrives as an entity rather than ending
            // the string.
            String js = "javascript:H5UI.fireEvent('languageDidChange', {language: \"" + language + "\"})";
            try {
                if (js.startsWith("javascript:")) {
                    webView.loadUrl(js);
                } else {
                    webView.evaluateJavascript(js, null);
                }
            } catch (Throwable e) {
                System.out.println("SetWebViewLanguage error: " + e.getLocalizedMessage());
            }
        }
        return language;
    }

    /**
     * Translates text through BaseScene.T; if that throws, the input is returned unchanged, for
     * example T("Back") then yields "Back".
     */
    public static String T(String text) {
        try {
            text = BaseScene.T(text);
        } catch (Throwable e) {
            System.out.println("T error:" + e.getLocalizedMessage());
        }
        return text;
    }

    /**
     * Runs on the main thread once a configuration exists. With no config or no data it clears
     * config and fails with "config null"; with an empty or missing index it fails with "load
     * error". Otherwise it works out the network flags, runs the preload tasks, and then either
     * builds and loads the web view or reports success without one. Load passes normalLoad false,
     * so a plain Load only builds the web view when prerender is enabled and allowed; Show and
     * CallJS pass true.
     */
    private void afterGetConfigExec(final int sceneID, final String extraArgs, boolean normalLoad) {
        if (config != null && config.data != null) {
            //load
            if (config.data.configure != null && !(config.data.configure.index == null || config.data.configure.index.equals(""))) {
                if (config.data.configure != null){
                    // 蜂窝网络下禁用预加载时，仅在WiFi下允许预加载
                    if (config.data.configure.disablePreloadInCellularNetwork) {
                        if (NetworkManager.getInstance().isWifi(mGameActivity)){
                            canPreload = true;
                        }else {
                            canPreload = false;
                        }
                    }else {
                        canPreload = true;
                    }
                    // 蜂窝网络下禁用预渲染时，仅在WiFi下允许预渲染
                    if (config.data.configure.disablePrerenderInCellularNetwork) {
                        if (NetworkManager.getInstance().isWifi(mGameActivity)){
                            canPrerender = true;
                        }else {
                            canPrerender = false;
                        }
                    }else {
                        canPrerender = true;
                    }
                }

                if (config.data.tasks != null) {
                    // Expiry cleanup runs whenever tasks exist, even when preloading is off, and
                    // is given the cache directory root; preload writes into a subfolder named
                    // after the scene ID, which doLoad set just before.
                    Preload.getInstance().clearExpires(config, mContext, sceneID, mGameActivity.getApplicationContext().getCacheDir() + "");
                    if (canPreload) {
                        Preload.getInstance().preload(config.data.tasks, mGameActivity.getApplicationContext().getCacheDir() + File.separator + mSceneID, mContext);
                    }
                }

                //允许预渲染或者正常加载时，加载WebView
                if ((this.canPrerender && this.config.data.configure.prerender) || normalLoad) {

                    //没有WebViewEntity则新建
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    // An existing WebViewEntity is loaded again rather than replaced, so state
                    // kept inside it carries over between loads.
                    if (webViewEntity == null) {
                        webViewEntity = new WebViewEntity(mGameActivity, config, sceneID);
                    }
                    // Cleared before the post so that CallJS calls arriving while the page loads
                    // are queued instead of run against a half-loaded page.
                    isLoadFinished = false;
                    // Posted even though this already runs on the main thread, so Load starts
                    // after the current message. OK here means WebViewEntity.Load returned; the
                    // page's own finish arrives later as WEBVIEWCHANGE state 1.
                    mainHandler.post(() -> {
                        try {
                            webViewEntity.Load(mGameActivity, mContext, extraArgs);
                            SafeCall(() -> UnsafeOnLoaded(ResourceConstant.ResultInfo.OK.getCode(), ""));
                            EventManager.getInstance().notifyEvent(ConstantEnum.EventType.ANDROIDLOADSUCCESS, mSceneID);
                        } catch (Throwable e) {
                            System.out.println("prerender error: " + e.getLocalizedMessage());
                            SafeCall(() -> UnsafeOnLoaded(ResourceConstant.ResultInfo.Fail.getCode(), "load error"));

                        }
                    });
                } else {
                    // Prerender is disabled or not allowed and this was a plain Load, so success
                    // is reported with no web view; Show later calls doLoad with normalLoad true
                    // to build it.
                    SafeCall(() -> UnsafeOnLoaded(ResourceConstant.ResultInfo.OK.getCode(), ""));
                    EventManager.getInstance().notifyEvent(ConstantEnum.EventType.ANDROIDLOADSUCCESS, mSceneID);
                }

            } else {
                // The config is kept in this case, so a later doLoad reuses it and reaches this
                // branch again without fetching.
                SafeCall(() -> UnsafeOnLoaded(ResourceConstant.ResultInfo.Fail.getCode(), "load error"));
                return;
            }

        } else {
            config = null; // an empty answer is not kept: the next load asks again
            SafeCall(() -> UnsafeOnLoaded(ResourceConstant.ResultInfo.Fail.getCode(), "config null"));
            return;
        }

    }

    /**
     * 取消所有的监听事件
     */
    private void cancelRegisterEvent(){
        // Must list the same event types as registerEvent; doLoad calls it on a Scene that is
        // being replaced and Release calls it on itself, so neither keeps receiving events.
        try {
            EventManager.getInstance().delete(this, ConstantEnum.EventType.ACTIVITYCREATE);
            EventManager.getInstance().delete(this, ConstantEnum.EventType.ACTIVITYONRESUME);
            EventManager.getInstance().delete(this, ConstantEnum.EventType.ACTIVITYDESTROY);
            EventManager.getInstance().delete(this, ConstantEnum.EventType.ACTIVITYSHOWFAIL);
            EventManager.getInstance().delete(this, ConstantEnum.EventType.WEBVIEWCHANGE);
            EventManager.getInstance().delete(this, ConstantEnum.EventType.CLOSEPANEL);
            EventManager.getInstance().delete(this, ConstantEnum.EventType.SHARECOMPLETE);
            EventManager.getInstance().delete(this, ConstantEnum.EventType.SHAREERROR);
            EventManager.getInstance().delete(this, ConstantEnum.EventType.JSPROMPT);
            EventManager.getInstance().delete(this, ConstantEnum.EventType.SETVIEWFRAME);
            EventManager.getInstance().delete(this, ConstantEnum.EventType.EXTNATIVECALL);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Registers this Scene under sceneID before anything else, so a load that fails still replaces
     * the mapping and the old Scene stops listening. The ID and extra args are stored even when
     * the Activity is null, so a later Show or CallJS can retry with them.
     */
    private void doLoad(Activity gameActivity, final int sceneID, final String extraArgs, boolean normalLoad) {
        Scene oldScene = SceneManager.getInstance().sceneMap.get(sceneID);
        if (oldScene!=null && oldScene!=this){
            // The update handlers filter only by scene ID, so without this both Scenes would react
            // to the same events.
            oldScene.cancelRegisterEvent();
        }
        SceneManager.getInstance().sceneMap.put(sceneID, this);
        mSceneID = sceneID;
        mExtraArgs = extraArgs;
        if (gameActivity == null) {
            System.out.println("gameActivity is Null");
            SafeCall(() -> UnsafeOnLoaded(ResourceConstant.ResultInfo.Fail.getCode(), "gameActivity is Null"));
            return;
        }

        //赋值
        mContext = gameActivity.getApplicationContext();
        // The application context goes to mContext for WebViewEntity and Preload, while the
        // Activity itself is kept in the shared static field.
        mGameActivity = gameActivity;
        System.out.println("Load gameActivity=" + gameActivity.toString() + ", sceneID=" + sceneID + ", extraArgs=" + extraArgs);
        // Example: after hibernate, if the web view reports isReleased(), loadWebView runs; config
        // is still set, so no new fetch happens. With a live web view the earlier load is reused
        // and OK is reported at once.
        if (config == null || webViewEntity == null || webViewEntity.webView == null || webViewEntity.webView.isReleased()) {
            loadWebView(sceneID, extraArgs, normalLoad);
        }else {
            SafeCall(() -> UnsafeOnLoaded(ResourceConstant.ResultInfo.OK.getCode(), null));
            EventManager.getInstance().notifyEvent(ConstantEnum.EventType.ANDROIDLOADSUCCESS, mSceneID);
        }
    }

    /**
     * Null until some Scene completes doLoad with a non-null Activity.
     */
    public static Activity getGameActivity() {
        return mGameActivity;
    }

    /**
     * Builds a request from the scene ID, Startup's game and device IDs and "Android", leaving the
     * other fields blank. With no cached config the fetch and the default-filling run on a new
     * thread and hand the result back to the main looper; with a cached config afterGetConfigExec
     * runs directly on the caller's thread.
     */
    private void loadWebView(final int sceneID, final String extraArgs, final boolean normalLoad) {
        ScenesConfigRequest request = new ScenesConfigRequest(String.valueOf(sceneID), Startup.getGameID(), "",
                "", Startup.getDeviceID(), "Android", "",
                "", "", "");
        try {
            if (config == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //请求场景配置
                            config = ScenesUtils.getScenesConfig(Startup.getServerAddress(), extraArgs, request);

                            // Written on the worker thread before the post below, so the
                            // main-thread code that runs afterwards sees it.
                            useSeparateActivity = config != null && config.data != null && config.data.configure != null && config.data.configure.useSeparateActivity;

                            //init default
                            if (config.message == null){
                                config.message = "";
                            }

                            if (config.data != null) {
                                if (config.data.configure != null) {
                                    if (config.data.configure.index == null) {
                                        config.data.configure.index = "";
                                    }
                                    // Only #RRGGBB or #RRGGBBAA is kept; for example "#123" or
                                    // "red" becomes "#ffffffff". initRLayout depends on this when
                                    // it splits the string at index 7.
                                    if (config.data.configure.backgroundColor == null || config.data.configure.backgroundColor.matches("#[0-9a-fA-F]{6}([0-9a-fA-F]{2})?") == false){
                                        config.data.configure.backgroundColor = "#ffffffff";
                                    }
                                    if (config.data.configure.qqShareAppID == null){
                                        config.data.configure.qqShareAppID = "";
                                    }
                                    if (config.data.configure.fileProviderAuthorities == null){
                                        config.data.configure.fileProviderAuthorities = "";
                                    }
                                    if (config.data.configure.wxShareAppID == null){
                                        config.data.configure.wxShareAppID = "";
                                    }
                                }
                                if (config.data.tasks != null) {
                                    // Null task and file fields get defaults (command
                                    // "cache_files", empty name, url and hash), so Preload can use
                                    // them without null checks.
                                    for (ScenesConfig.Task task : config.data.tasks) {
                                        if (task.command == null) {
                                            task.command = "cache_files";
                                        }
                                        if (task.name == null) {
                                            task.name = "";
                                        }
                                        if (task.files != null) {
                                            for (ScenesConfig.File file : task.files) {
                                                if (file.url == null) {
                                                    file.url = "";
                                                }
                                                if (file.hash == null) {
                                                    file.hash = "";
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The rest of the load touches views and the web view, so it goes back
                            // to the main thread.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    afterGetConfigExec(sceneID, extraArgs, normalLoad);
                                }
                            });
                        }catch (Throwable e){
                            // Any failure, including one in the defaulting above, reports Fail
                            // "get config exception" and sends a remote log built from the first
                            // stack frame; config may still hold whatever was assigned.
                            e.printStackTrace();
                            SafeCall(() -> UnsafeOnLoaded(ResourceConstant.ResultInfo.Fail.getCode(), "get config exception"));
                            String log = LogHandler.remoteErrorLog("get sceneconfig error：" + e.getMessage(), sceneID, config, e.getStackTrace()[0]);
                            Scene.Log(log);
                        }
                    }
                }).start();

            } else {
                // Runs synchronously here, so callers on the main thread get the load result
                // within this call chain.
                afterGetConfigExec(sceneID, extraArgs, normalLoad);
            }
        } catch (Throwable e) {
            // Only thread creation or the synchronous afterGetConfigExec can reach this catch;
            // worker-thread errors are handled inside the thread.
            e.printStackTrace();
            SafeCall(() -> UnsafeOnLoaded(ResourceConstant.ResultInfo.Fail.getCode(), "load error"));

        }
    }

    /**
     * Subscribes to the eleven event types that the update methods handle. cancelRegisterEvent
     * must remove the same set, and each handler checks the scene ID itself.
     */
    private void registerEvent(){
        EventManager.getInstance().add(this, ConstantEnum.EventType.ACTIVITYCREATE);
        EventManager.getInstance().add(this, ConstantEnum.EventType.ACTIVITYONRESUME);
        EventManager.getInstance().add(this, ConstantEnum.EventType.ACTIVITYDESTROY);
        EventManager.getInstance().add(this, ConstantEnum.EventType.ACTIVITYSHOWFAIL);
        EventManager.getInstance().add(this, ConstantEnum.EventType.WEBVIEWCHANGE);
        EventManager.getInstance().add(this, ConstantEnum.EventType.CLOSEPANEL);
        EventManager.getInstance().add(this, ConstantEnum.EventType.SHARECOMPLETE);
        EventManager.getInstance().add(this, ConstantEnum.EventType.SHAREERROR);
        EventManager.getInstance().add(this, ConstantEnum.EventType.JSPROMPT);
        EventManager.getInstance().add(this, ConstantEnum.EventType.SETVIEWFRAME);
        EventManager.getInstance().add(this, ConstantEnum.EventType.EXTNATIVECALL);
    }

    /**
     * Reads a field named H5ExtraIgnoreViews from the game Activity's own class by reflection;
     * getDeclaredField does not search superclasses. Any failure, such as a missing field or null
     * list, is ignored, so the call does nothing on Activities without that list.
     */
    private void removeUEIgnoreClick() {
        //从游戏Activity的 H5ExtraIgnoreViews 中移除 webview
        try {
            if (curRL != null && mGameActivity != null) {
                // ArrayList.remove(Object) drops only the first matching entry, so each add in
                // setUEIgnoreClick is undone by one call here.
                Field ignore = mGameActivity.getClass().getDeclaredField("H5ExtraIgnoreViews");
                ArrayList<View> ignoreviews = (ArrayList<View>) ignore.get(mGameActivity);
                ignoreviews.remove(this.webViewEntity.webView);
                ignoreviews.remove(curRL);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Counterpart of removeUEIgnoreClick: adds both the web view and the panel layout to the
     * Activity's H5ExtraIgnoreViews list, and ignores any reflection failure.
     */
    private void setUEIgnoreClick() {
        //把 webview 加入游戏Activity的 H5ExtraIgnoreViews
        try {
            if (curRL != null && mGameActivity != null) {
                Field ignore = mGameActivity.getClass().getDeclaredField("H5ExtraIgnoreViews");
                ArrayList<View> ignoreviews = (ArrayList<View>) ignore.get(mGameActivity);
                ignoreviews.add(this.webViewEntity.webView);
                ignoreviews.add(curRL);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Calls the static method WebViewVisible(boolean) on a class looked up by name, so the
     * receiver passed to invoke is null. If the class or method is absent, the exception is
     * printed and nothing else happens.
     */
    private void setUEWebViewVisible(boolean visible) {
        //调用 NativeCalls.WebViewVisible
        try {
            Class clazz = Class.forName("com.evrivel.ue4.NativeCalls");
            Method method = clazz.getDeclaredMethod("WebViewVisible", boolean.class);
            method.invoke(null, visible);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Publishes the panel geometry to the page as window globals: configured left and top, the
     * parent size when the layout is attached, and the panel size as innerWidth and innerHeight.
     * It needs a non-null web view and is called after each layout change.
     */
    private void setWebPosParam() {
        this.webViewEntity.webView.evaluateJavascript("javascript:window.h5uiViewLeft=" + left, null);
        this.webViewEntity.webView.evaluateJavascript("javascript:window.h5uiViewTop=" + top, null);
        // The parent size is only sent while curRL is attached; before initRLayout adds it, only
        // position and size are sent.
        if (curRL != null && curRL.getParent() != null) {
            this.webViewEntity.webView.evaluateJavascript("javascript:window.h5uiParentWidth=" + ((View) curRL.getParent()).getWidth(), null);
            this.webViewEntity.webView.evaluateJavascript("javascript:window.h5uiParentHeight=" + ((View) curRL.getParent()).getHeight(), null);
        }
        this.webViewEntity.webView.evaluateJavascript("javascript:window.innerWidth=" + width, null);
        this.webViewEntity.webView.evaluateJavascript("javascript:window.innerHeight=" + height, null);
    }

    /**
     * 生命周期方法，切换到前台时候调用
     */
    @Override
    public void Awake() {
        // Only the overlay path, or a scene with no WebViewActivity yet, wakes the entity; the
        // awake call is posted to the main thread.
        if (!useSeparateActivity || webViewActivity == null) {
            //用系统的Window生成popview
            if (this.webViewEntity != null) {

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(() -> {
                    // The args are read inside the posted runnable, so a null that was stored by
                    // doLoad is replaced with an empty string before awake uses it.
                    if (mExtraArgs==null){
                        mExtraArgs = "";
                    }
                    if (this.webViewEntity != null) {
                        this.webViewEntity.awake(mGameActivity, mContext, mExtraArgs);
                    }
                });
            }
        }
    }

    /**
     * Runs on the main thread. A script starting with "javascript:" is loaded as a URL and gets no
     * callback. Other code is queued while the page has not rendered or finished loading; the
     * caller then gets NORENDER now and OK with the result later under the same ID. Once loading
     * is finished, queued code runs first, then this code.
     */
    @Override
    public void CallJS(final String code, final long callbackID) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            try {
                // The reload is asynchronous, so this call usually falls into the queueing branch
                // below.
                if (this.webViewEntity == null || this.webViewEntity.webView == null) {
                    //重新加载
                    doLoad(mGameActivity, this.mSceneID, this.mExtraArgs, true);
                }
                if (code.startsWith("javascript:")) {
                    this.webViewEntity.webView.loadUrl(code);
                } else {
                    //页面还没有渲染时，先缓存代码
                    if (this.webViewEntity == null || (this.webViewEntity != null && this.webViewEntity.pageRendered == false)) {
                        // Queued without running the page check again; the WEBVIEWCHANGE state 1
                        // handler or a later CallJS runs it.
                        SafeCall(() -> UnsafeCallJSCallback(callbackID, "", ResourceConstant.ResultInfo.NORENDER.getCode(), "scene is not active"));
                        if (this.jsCodeList == null) {
                            this.jsCodeList = new ArrayList<>();
                        }
                        jsCodeList.add(new JSCallbackEntity(code, callbackID));
                        return;
                    }
                    //加载完成后先执行缓存的代码，再执行当前代码
                    if (isLoadFinished) {
                        // evaluateJavascript is asynchronous: calls start in list order, and each
                        // result reaches its own callback ID later.
                        if (this.webViewEntity != null && this.webViewEntity.webView != null) {
                            if (this.jsCodeList != null && this.jsCodeList.size() > 0) {
                                for (int i = 0; i < this.jsCodeList.size(); i++) {
                                    final JSCallbackEntity entity = this.jsCodeList.get(i);
                                    this.webViewEntity.webView.evaluateJavascript(entity.code, new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String value) {
                                                    SafeCall(() -> {
                                                        System.out.println("onReceiveValue: " + value);
                                                        UnsafeCallJSCallback(entity.callbackID, value, ResourceConstant.ResultInfo.OK.getCode(), null);
                                                    });
                                                }
                                            }
                                    );
                                }
                                // Cleared right after the calls start so the same entries are not
                                // run twice; the state 1 handler empties the same list.
                                this.jsCodeList.clear();
                            }
                        }
                        this.webViewEntity.webView.evaluateJavascript(code, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        SafeCall(() -> {
                                            System.out.println("onReceiveValue: " + value);
                                            UnsafeCallJSCallback(callbackID, value, ResourceConstant.ResultInfo.OK.getCode(), null);
                                        });
                                    }
                                }
                        );
                    } else {
                        // Rendered but not yet finished: the code is queued and the caller gets
                        // NORENDER.
                        if (this.jsCodeList == null) {
                            this.jsCodeList = new ArrayList<>();
                        }
                        //WebView还没有加载完成，先缓存
                        jsCodeList.add(new JSCallbackEntity(code, callbackID));
                        SafeCall(() -> UnsafeCallJSCallback(callbackID, "", ResourceConstant.ResultInfo.NORENDER.getCode(), "scene is not active"));
                    }
                }
            }catch (Exception e){
                // Any exception, including missing web view fields, reports Fail with the
                // exception message under this callback ID.
                e.printStackTrace();
                SafeCall(() -> UnsafeCallJSCallback(callbackID, "", ResourceConstant.ResultInfo.Fail.getCode(), "CallJS error:" + e.getLocalizedMessage()));
            }
        });
    }

    /**
     * 生命周期方法，切到后台调用
     */
    @Override
    public void Hibernate() {
        // All steps run on the main thread. The separate-activity path starts the game Activity
        // again with no animation so it comes back over WebViewActivity; the overlay path detaches
        // the panel only if it is showing. After that the page is closed, the entity hibernated
        // and the flags reset.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            try {
                // Only a live WebViewActivity needs leaving; if it does not exist, nothing is
                // shown.
                if (useSeparateActivity) {
                    //用原生的移除popview，如果没有则不用移除
                    if (this.webViewActivity != null) {
                        try {
                            this.webViewActivity.overridePendingTransition(0, 0);
                            Intent intent = new Intent(this.webViewActivity, mGameActivity.getClass());
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            this.webViewActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // removeAllViews frees the web view and controls, so initRLayout can add them
                    // to curRL again on the next Show.
                    if (this.curRL != null && panelShow == true) {
                        //移除 RelativeLayout
                        ViewGroup vp = (ViewGroup) curRL.getParent();
                        if (vp != null && vp.getChildCount() > 0) {
                            vp.removeView(curRL);
                        }
                        if (curRL.getChildCount() > 0) {
                            curRL.removeAllViews();
                        }
                        curRL.setVisibility(View.INVISIBLE);
                    }
                }

                // OnClose is reported only when a web view exists, even if the panel was not
                // visible.
                if (this.webViewEntity != null && this.webViewEntity.webView != null) {
                    SafeCall(() -> UnsafeOnClose());
                }

                if (this.webViewEntity != null) {
                    try {
                        this.webViewEntity.hibernate();
                        loadFail = false; //释放后重置状态
                        isLoadFinished = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Queued script is dropped here with no further callback; its callers only ever
                // got the NORENDER result.
                try {
                    if (jsCodeList != null) {
                        jsCodeList.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hasShowEvent = false;
                this.panelShow = false;
                // The engine notification and ignore-list removal always run, even when no panel
                // was showing.
                setUEWebViewVisible(false);
                removeUEIgnoreClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 生命周期方法，隐藏弹窗
     */
    @Override
    public void Hide() {
        // Unlike Hibernate, this does not hibernate the entity itself; in overlay mode closePanel
        // decides that from netErrorNeedRelease and prerender.
        if (useSeparateActivity) {
            //隐藏原生的activity
            if (this.webViewActivity != null) {

                try {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> {
                        this.webViewActivity.overridePendingTransition(0, 0);
                        Intent intent = new Intent(this.webViewActivity, mGameActivity.getClass());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        this.webViewActivity.startActivity(intent);
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else {
            // A hidden or never-shown panel needs nothing, so closePanel runs only while it is
            // showing.
            if (this.panelShow == true) {
                closePanel();
            }
        }
    }

    /**
     * Passes the arguments to Startup.init in a different order: serverAddress, launchOptions,
     * gameID, locationURL, deviceID, sessionID, then true. loadWebView later reads these values
     * through Startup's getters.
     */
    public void InitConfig(String gameID, String serverAddress, String deviceID, String locationURL, String launchOptions, String sessionID) {
        Startup.init(serverAddress, launchOptions, gameID, locationURL, deviceID, sessionID, true);
    }

    /**
     * Public entry point; normalLoad is false, so the web view is only built now when prerender is
     * enabled and allowed on the current network.
     */
    public void Load(Activity gameActivity, final int sceneID, final String extraArgs) {
        doLoad(gameActivity, sceneID, extraArgs, false);
    }

    /**
     * Calls BaseScene's Release first, then hibernates the web view, drops queued script, closes
     * any visible UI and unregisters. The flag resets run at once while the UI closing is posted,
     * so the state is cleared before the panel leaves the screen.
     */
    @Override
    public void Release() {
        // Unlike Hibernate, this hibernates the entity directly and without a post, only when a
        // web view exists.
        super.Release();
        try {
            if (this.webViewEntity != null && this.webViewEntity.webView != null) {
                this.webViewEntity.hibernate();
            }
            try {
                if (jsCodeList != null) {
                    jsCodeList.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (useSeparateActivity) {
                //隐藏原生的activity
                if (this.webViewActivity != null) {

                    try {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(() -> {
                            try {
                                this.webViewActivity.overridePendingTransition(0, 0);
                                Intent intent = new Intent(this.webViewActivity, mGameActivity.getClass());
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                this.webViewActivity.startActivity(intent);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } else {
                if (this.panelShow == true) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(() -> {
                        try {
                            closePanel();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    });
                }
            }
            this.hasShowEvent = false;
            this.panelShow = false;
            setUEWebViewVisible(false);
            removeUEIgnoreClick();

            // The mapping is removed only if it still points at this object, so a newer Scene
            // loaded for the same ID stays registered.
            if (SceneManager.getInstance().sceneMap.get(this.mSceneID) == this){
                SceneManager.getInstance().sceneMap.remove(Integer.valueOf(this.mSceneID));
            }
            // Run last so that events posted during the teardown above still reach this Scene.
            cancelRegisterEvent();
        } catch (Exception e) {
            System.out.println("Release error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Public access to BaseScene.SafeCall so other classes can run code the same way; it returns
     * SafeCall's result.
     */
    public boolean SafeCallPublic(Runnable func) {
        return SafeCall(func);
    }
    /**
     * 生命周期方法，显示弹窗
     */
    @Override
    public void Show() {
        // A live WebViewActivity means the scene is already shown in its own Activity.
        if (this.webViewActivity != null) {
            return;
        }

        // Both values are set only by doLoad, so Show fails here until a Load has succeeded.
        if (mContext == null || mGameActivity == null) {
            SafeCall(() -> UnsafeShowCallback(ResourceConstant.ResultInfo.Fail.getCode(), "show error: Context or GameActivity is Null"));
            return;
        }

        // Reloads with normalLoad true when there is no web view, or when prerender is disabled or
        // not allowed, so a scene without prerender loads the page fresh on every Show. Example:
        // prerender true, canPrerender true and a live web view mean no reload, and the
        // already-loaded page is shown. The reload runs asynchronously, so the panel appears with
        // the spinner while the page loads.
        if (this.webViewEntity == null || this.webViewEntity.webView == null) {
            //重新加载
            doLoad(mGameActivity, this.mSceneID, this.mExtraArgs, true);
        }else {
            //是否需要重新加载
            if ((this.webViewEntity.netErrorNeedRelease && this.webViewEntity.webView == null) || !this.config.data.configure.prerender || !canPrerender){
                //重新加载
                doLoad(mGameActivity, this.mSceneID, this.mExtraArgs, true);
            }
        }

        try {
            // Sends the colour, scene ID and current load state as Intent extras; with no config
            // the background is "#00000000".
            if (useSeparateActivity) {
                //用原生的activity生成 popview
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                if (this.config == null || this.config.data == null) {
                    intent.putExtra("backgroundColor", "#00000000");
                } else {
                    intent.putExtra("backgroundColor", this.config.data.configure.backgroundColor);
                }

                // webViewEntity is read here for the load flags, after the doLoad above.
                intent.putExtra("sceneID", this.mSceneID);
                intent.putExtra("loadFinish", this.webViewEntity.loadFinish);
                intent.putExtra("loadFail", this.webViewEntity.loadFail);
                mGameActivity.startActivity(intent);
            } else {
                //用系统的Window生成popview
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // View work is posted to the main thread; curRL is created once and then reused,
                // keeping its back-key listener for later shows.
                mainHandler.post(() -> {
                    if (curRL == null) {
                        curRL = new KeyEventRelativeLayout(mGameActivity);
                        curRL.setSceneConfig(config);
                        //返回键监听
                        curRL.setDispatchKeyEventListener(new KeyEventRelativeLayout.DispatchKeyEventListener() {
                            @Override
                            public boolean dispatchKeyEvent(KeyEvent event) {
                                if (event.getKeyCode() == (KeyEvent.KEYCODE_BACK)) {
                                    // With listenBackBtn set, the back key only detaches and hides
                                    // the layout and consumes the key; closePanel's close event
                                    // and state resets are not run on this path.
                                    if (config != null && config.data != null && config.data.configure != null && config.data.configure.listenBackBtn == true) {
                                        ViewGroup vp = (ViewGroup) curRL.getParent();
                                        if (vp != null && vp.getChildCount() > 0) {
                                            vp.removeView(curRL);
                                        }
                                        if (curRL.getChildCount() > 0) {
                                            curRL.removeAllViews();
                                        }
                                        curRL.setVisibility(View.INVISIBLE);
                                        return true;
                                    }
                                }
                                return false;
                            }
                        });
                    }
                    // The base context is set to the game Activity before initRLayout builds views
                    // with it.
                    InternalContext.getInstance().setBaseContext(mGameActivity);
                    initRLayout();
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            SafeCall(() -> UnsafeShowCallback(ResourceConstant.ResultInfo.Fail.getCode(), "show error"));
            return;
        }
        // OK is reported right after the posts, before the panel or Activity is actually on
        // screen.
        SafeCall(() -> UnsafeShowCallback(ResourceConstant.ResultInfo.OK.getCode(), null));
    }

    /**
     * Runs BaseScene's handler inside SafeCall and also catches any Throwable, so a failing
     * message handler never reaches the JSPROMPT event path.
     */
    @Override
    public void UnsafeOnMessage(final String message, final String callbackID) {
        try {
            SafeCall(() -> super.UnsafeOnMessage(message, callbackID));
        } catch (Throwable e) {
            System.out.println("UnsafeOnMessage error: " + e.getLocalizedMessage());
        }
    }

    /**
     * Posted to the main thread and does nothing when curRL was never created. The page gets
     * 'close' before OnClose is reported, and the flags and ignore-list entries are reset as in
     * Hibernate.
     */
    public void closePanel() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (curRL != null) {
                ViewGroup vp = (ViewGroup) curRL.getParent();
                if (vp != null && vp.getChildCount() > 0) {
                    vp.removeView(curRL);
                }
                if (curRL.getChildCount() > 0) {
                    curRL.removeAllViews();
                }
                curRL.setVisibility(View.INVISIBLE);

                // The close event and OnClose are skipped when there is no web view.
                if (webViewEntity != null && webViewEntity.webView != null) {
                    webViewEntity.webView.runJs("javascript:H5UI.fireEvent('close')");
                    SafeCall(() -> UnsafeOnClose());
                }

                //如果有网络问题则需要释放
                if (webViewEntity != null) {
                    // A prerendered page is kept loaded for the next Show unless a network error
                    // marked it for release; without prerender it is always hibernated.
                    if (webViewEntity.netErrorNeedRelease || this.config.data.configure.prerender == false) {
                        this.webViewEntity.hibernate();
                        this.isLoadFinished = false;
                        this.loadFail = false;
                    }
                }

                try {
                    if (jsCodeList != null) {
                        jsCodeList.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                hasShowEvent = false;
                this.panelShow = false;
                setUEWebViewVisible(false);
                removeUEIgnoreClick();
            }
        });
    }

    /**
     * Runs on the main thread and calls the global function named by callbackFn with one JSON
     * object built from data and error. Gson leaves out null fields by default, so a null error
     * does not appear in the object. Nothing happens if the web view is gone.
     */
    public void extCallback(final String callbackFn, final String data, final String error) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (webViewEntity != null && webViewEntity.webView != null) {
                    ExtNativeCallJSEntity callEntity = new ExtNativeCallJSEntity();
                    callEntity.error = error;
                    callEntity.data = data;
                    webViewEntity.webView.evaluateJavascript("javascript:" + callbackFn + "(" + new Gson().toJson(callEntity) + ")", null);
                }
            }
        });
    }

    /**
     * Sends 'show' to the page and then asks it for H5UI.hideDefaultCloseButton. hasShowEvent is
     * set before the answer arrives, so this runs once per display. closeBtn must already exist,
     * as initRLayout creates it.
     */
    public void fireEvent(ExtendWebView webview) {
        if (webview != null && !webview.isReleased()) {
            webview.runJs("javascript:H5UI.fireEvent('show')");
            hasShowEvent = true;
            webview.evaluateJavascript("javascript:H5UI.hideDefaultCloseButton", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String result) {
                    System.out.println("H5UI.hideDefaultCloseButton result=" + result);
                    // evaluateJavascript hands back the result as JSON text, so only a boolean
                    // true arrives as "true"; any other answer, such as "null" for an undefined
                    // value, shows the button.
                    if (result != null && result.equals("true")) {
                        closeBtn.setVisibility(View.INVISIBLE);
                    } else {
                        closeBtn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The application context from the last doLoad; null before the first Load.
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * Runs on the main thread and only while curRL exists, so frame changes before the first Show
     * are ignored. Each of width, left, top and height may be a number, "Npx" or "N%"; missing
     * values and strings without those suffixes keep the previous value. The new FrameLayout
     * params go on curRL, and the result is pushed to the page.
     */
    public void handleSetViewFrame(SetViewFrameEntity entity) {
        if (entity != null && curRL != null) {
            if (entity.width != null) {
                // Percentages scale the screen size measured in initRLayout: width and left use
                // screenW, top and height use screenH. Example: with screenW 2000, "40%" gives
                // 0.40 × 2000 = 800, and "120px" gives 120.
                if (entity.width.getAsJsonPrimitive().isString()) {
                    String widthStr = entity.width.getAsString();
                    if (widthStr.endsWith("px")) {
                        this.width = Integer.parseInt(widthStr.substring(0, widthStr.length() - 2));
                    } else if (widthStr.endsWith("%")) {
                        float percent = (float) Integer.parseInt(widthStr.substring(0, widthStr.length() - 1)) / 100.0f;
                        this.width = (int) (this.screenW * percent);
                    }
                } else if (entity.width.getAsJsonPrimitive().isNumber()) {
                    this.width = entity.width.getAsInt();
                }
            }

            // The "px" and "%" suffixes are stripped before Integer.parseInt, so only whole
            // numbers are accepted.
            if (entity.left != null) {
                if (entity.left.getAsJsonPrimitive().isString()) {
                    String leftStr = entity.left.getAsString();
                    if (leftStr.endsWith("px")) {
                        this.left = Integer.parseInt(leftStr.substring(0, leftStr.length() - 2));
                    } else if (leftStr.endsWith("%")) {
                        float percent = (float) Integer.parseInt(leftStr.substring(0, leftStr.length() - 1)) / 100.0f;
                        this.left = (int) (this.screenW * percent);
                    }
                } else if (entity.left.getAsJsonPrimitive().isNumber()) {
                    this.left = entity.left.getAsInt();
                }
            }

            if (entity.top != null) {
                if (entity.top.getAsJsonPrimitive().isString()) {
                    String topStr = entity.top.getAsString();
                    if (topStr.endsWith("px")) {
                        this.top = Integer.parseInt(topStr.substring(0, topStr.length() - 2));
                    } else if (topStr.endsWith("%")) {
                        float percent = (float) Integer.parseInt(topStr.substring(0, topStr.length() - 1)) / 100.0f;
                        this.top = (int) (this.screenH * percent);
                    }
                } else if (entity.top.getAsJsonPrimitive().isNumber()) {
                    this.top = entity.top.getAsInt();
                }
            }

            if (entity.height != null) {
                if (entity.height.getAsJsonPrimitive().isString()) {
                    String heightStr = entity.height.getAsString();
                    if (heightStr.endsWith("px")) {
                        this.height = Integer.parseInt(heightStr.substring(0, heightStr.length() - 2));
                    } else if (heightStr.endsWith("%")) {
                        float percent = (float) Integer.parseInt(heightStr.substring(0, heightStr.length() - 1)) / 100.0f;
                        this.height = (int) (this.screenH * percent);
                    }
                } else if (entity.height.getAsJsonPrimitive().isNumber()) {
                    this.height = entity.height.getAsInt();
                }
            }

            // Unlike initRLayout, this always sets both leftMargin and topMargin from the stored
            // values.
            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(this.width, this.height);
            params2.leftMargin = this.left;
            params2.topMargin = this.top;

            curRL.setLayoutParams(params2);
            // The page sees the new geometry only after the params are set.
            setWebPosParam();
        }
    }

    //生成 RelativeLayout
    public void initRLayout() {
        // Builds and attaches the overlay panel: size and margins from the style, the web view,
        // the close, loading, fail, tips and back controls sized from the shorter panel side,
        // colours from the background, focus, then engine visibility and page geometry. It returns
        // early when the layout is already attached, and every exception is only printed.
        try {
            // A non-null parent means the panel is already on screen, so a second Show does not
            // add it twice.
            if (curRL != null && config != null){
                // 已经添加过则不再重复添加
                if (curRL.getParent() != null) {
                    return;
                }
                // Set before the views are built, so load events arriving in between treat the
                // panel as visible.
                panelShow = true;
                ScenesConfig.Style mRLstyle = config.data.configure.style;
                // Measured once through ScreenUtils and cached in the fields; later shows and
                // drags reuse the same values.
                if (this.screenW == 0 || this.screenH == 0) {
                    Point maxWinPoint = ScreenUtils.getInstance().getMaxWinPoint(mGameActivity);
                    this.screenW = maxWinPoint.x;
                    this.screenH = maxWinPoint.y;
                }

                ViewGroup.MarginLayoutParams params;
                //RelativeLayout style config
                if (mRLstyle != null) {
                    if (mRLstyle.width != null) {
                        if (mRLstyle.width.endsWith("px")) {
                            this.width = Integer.parseInt(mRLstyle.width.substring(0, mRLstyle.width.length() - 2));
                        } else if (mRLstyle.width.endsWith("%")) {
                            float percent = (float) Integer.parseInt(mRLstyle.width.substring(0, mRLstyle.width.length() - 1)) / 100.0f;
                            this.width = (int) (this.screenW * percent);
                        }
                    }

                    if (mRLstyle.left != null) {
                        if (mRLstyle.left.endsWith("px")) {
                            this.left = Integer.parseInt(mRLstyle.left.substring(0, mRLstyle.left.length() - 2));
                        } else if (mRLstyle.left.endsWith("%")) {
                            float percent = (float) Integer.parseInt(mRLstyle.left.substring(0, mRLstyle.left.length() - 1)) / 100.0f;
                            this.left = (int) (this.screenW * percent);
                        }
                    }

                    // Example: screenW 2000, left "10%" (200), right "100px" and no width give
                    // width 2000 − 200 − 100 = 1700 and leftMargin 2000 − 1700 − 100 = 200.
                    int right = 0;
                    if (mRLstyle.right != null) {
                        if (mRLstyle.right.endsWith("px")) {
                            right = Integer.parseInt(mRLstyle.right.substring(0, mRLstyle.right.length() - 2));
                        } else if (mRLstyle.right.endsWith("%")) {
                            float percent = (float) Integer.parseInt(mRLstyle.right.substring(0, mRLstyle.right.length() - 1)) / 100.0f;
                            right = (int) (this.screenW * percent);
                        }
                    }

                    if (mRLstyle.width == null) {
                        this.width = this.screenW - this.left - right;
                    }

                    if (mRLstyle.height != null) {
                        if (mRLstyle.height.endsWith("px")) {
                            this.height = Integer.parseInt(mRLstyle.height.substring(0, mRLstyle.height.length() - 2));
                        } else if (mRLstyle.height.endsWith("%")) {
                            float percent = (float) Integer.parseInt(mRLstyle.height.substring(0, mRLstyle.height.length() - 1)) / 100.0f;
                            this.height = (int) (this.screenH * percent);
                        }
                    }

                    if (mRLstyle.top != null) {
                        if (mRLstyle.top.endsWith("px")) {
                            this.top = Integer.parseInt(mRLstyle.top.substring(0, mRLstyle.top.length() - 2));
                        } else if (mRLstyle.top.endsWith("%")) {
                            float percent = (float) Integer.parseInt(mRLstyle.top.substring(0, mRLstyle.top.length() - 1)) / 100.0f;
                            this.top = (int) (this.screenH * percent);
                        }
                    }

                    int bottom = 0;
                    if (mRLstyle.bottom != null) {
                        if (mRLstyle.bottom.endsWith("px")) {
                            bottom = Integer.parseInt(mRLstyle.bottom.substring(0, mRLstyle.bottom.length() - 2));
                        } else if (mRLstyle.bottom.endsWith("%")) {
                            float percent = (float) Integer.parseInt(mRLstyle.bottom.substring(0, mRLstyle.bottom.length() - 1)) / 100.0f;
                            bottom = (int) (this.screenH * percent);
                        }
                    }

                    if (mRLstyle.height == null) {
                        this.height = this.screenH - this.top - bottom;
                    }

                    // The margins are set only for edges that were given; a style with none of
                    // them puts the panel at the parent's top-left corner.
                    params = new ViewGroup.MarginLayoutParams(this.width, this.height);
                    if (mRLstyle.left != null) {
                        params.leftMargin = this.left;
                    }
                    // Example: width "50%" of 2000 is 1000, and right "0px" then gives leftMargin
                    // 2000 − 1000 − 0 = 1000, which pins the panel to the right edge.
                    if (mRLstyle.right != null) {
                        params.leftMargin = this.screenW - this.width - right;
                    }
                    if (mRLstyle.top != null) {
                        params.topMargin = this.top;
                    }
                    if (mRLstyle.bottom != null) {
                        params.topMargin = this.screenH - this.height - bottom;
                    }
                } else {
                    // With no style the panel fills the parent; the size used for the controls is
                    // then read from the parent after attaching.
                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                }
                curRL.bringToFront();
                curRL.setVisibility(View.VISIBLE);

                // The colour is applied here through ColorUtils and again further down from
                // backgroundColor, so the later setting is the one that stays.
                ColorUtils.ColorEntity colorEntity = new ColorUtils.ColorEntity(config.data.configure.backgroundColor);
                curRL.setBackgroundColor(colorEntity.bgColor);
                curRL.getBackground().mutate().setAlpha(colorEntity.bgAlpha);

                webViewEntity.webView.bringToFront();
                webViewEntity.webView.setVisibility(View.VISIBLE);
                // The web view always fills the panel; the panel's size and margins decide where
                // the page appears.
                webViewEntity.webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (config.data != null && config.data.configure != null && config.data.configure.enableViewDrag) {
                    // Dragging is installed only when enableViewDrag is set. The listener returns
                    // false, so the web view still gets every touch for the page.
                    webViewEntity.webView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent ev) {
                            switch (ev.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    lastX = ev.getRawX();
                                    lastY = ev.getRawY();
                                    lastTop = curRL.getTop();
                                    lastBottom = curRL.getBottom();
                                    lastLeft = curRL.getLeft();
                                    lastRight = curRL.getRight();
                                    //如果启动了click 穿透 需要判断触点处是否透明
                                    if (config.data.configure.enableClickingThrough) {
                                        // On each touch down the whole web view is drawn into a
                                        // bitmap of its measured size, and the pixel under the
                                        // finger is read. A fully transparent pixel turns touch
                                        // pass-through on for this gesture, and any other pixel
                                        // turns it off.
                                        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
                                        Canvas canvas = new Canvas(bitmap);
                                        v.draw(canvas);

                                        // ev.getX and getY are relative to the web view, matching
                                        // the bitmap's coordinates.
                                        int x = (int) ev.getX();
                                        int y = (int) ev.getY();
                                        if (x >= 0 && x <= v.getMeasuredWidth() && y >= 0 && y <= v.getMeasuredHeight()) {
                                            int color = bitmap.getPixel(x, y);
                                            if (Color.alpha(color) == 0) {  //背景透明的时候，穿透
                                                webViewEntity.setWebViewTouchPass(true);
                                            } else {
                                                webViewEntity.setWebViewTouchPass(false);
                                            }
                                        }
                                    }
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    // The panel moves by the raw finger delta since the last
                                    // event. Example: left 100 and a move of −150 gives −50, so
                                    // left is pinned to 0 and right returns to the last recorded
                                    // value; the right and bottom edges are pinned to the screen
                                    // size in the same way.
                                    float nowX = ev.getRawX();
                                    float nowY = ev.getRawY();
                                    float movedX = nowX - lastX;
                                    float movedY = nowY - lastY;
                                    int left = (int) (curRL.getLeft() + movedX);
                                    int top = (int) (curRL.getTop() + movedY);
                                    int right = (int) (curRL.getRight() + movedX);
                                    int bottom = (int) (curRL.getBottom() + movedY);
                                    if (left <= 0) {
                                        left = 0;
                                        right = (int) lastRight;
                                    }
                                    if (right - screenW >= 0) {
                                        right = screenW;
                                        left = (int) lastLeft;
                                    }
                                    if (top <= 0) {
                                        top = 0;
                                        bottom = (int) lastBottom;
                                    }
                                    if (bottom - screenH >= 0) {
                                        bottom = screenH;
                                        top = (int) lastTop;
                                    }
                                    // The new position goes into the margins and the size stays
                                    // the panel's current size.
                                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(curRL.getWidth(), curRL.getHeight());
                                    params2.leftMargin = left;
                                    params2.rightMargin = right;
                                    params2.bottomMargin = bottom;
                                    params2.topMargin = top;
                                    curRL.setLayoutParams(params2);
                                    // The last* values are read back from the panel, which has not
                                    // been laid out with the new params yet; the next move
                                    // measures its delta from here.
                                    lastX = ev.getRawX();
                                    lastY = ev.getRawY();
                                    lastTop = curRL.getTop();
                                    lastBottom = curRL.getBottom();
                                    lastLeft = curRL.getLeft();
                                    lastRight = curRL.getRight();
                                    Scene.this.left = (int) lastLeft;
                                    Scene.this.top = (int) lastTop;
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // The final position comes from the laid-out panel and is sent
                                    // to the page through setWebPosParam.
                                    Scene.this.top = curRL.getTop();
                                    Scene.this.left = curRL.getLeft();
                                    setWebPosParam();
                                    break;
                            }
                            return false;
                        }
                    });
                }

                // After a failed load the web view is not added, so the failure views below are
                // what the user sees.
                if (!loadFail) {
                    //在关闭弹窗的时候需要操作 webview
                    curRL.addView(webViewEntity.webView);
                }
                // Attaching sets curRL's parent, which the guard at the top checks on later calls.
                mGameActivity.addContentView(curRL, params);

                //弹窗 RelativeLayout 的宽度
                int popWindowCurRLWidth = curRL.getLayoutParams().width;
                //弹窗 RelativeLayout 的高度
                int popWindowCurRLHeight = curRL.getLayoutParams().height;

                //style config
                if (mRLstyle == null) {
                    // Without a style the layout params are MATCH_PARENT (−1), so the parent's
                    // size is used instead.
                    popWindowCurRLWidth = ((View) curRL.getParent()).getWidth();
                    popWindowCurRLHeight = ((View) curRL.getParent()).getHeight();
                }

                //取宽高中较小的一边作为各控件尺寸的基准
                int popWindowWidth = popWindowCurRLWidth < popWindowCurRLHeight ? popWindowCurRLWidth : popWindowCurRLHeight;

                // Every control scales with the shorter panel side. Example: 1600 × 900 uses 900,
                // giving a 72 px close button, a 90 px spinner, a 298 × 249 fail image and a 294 ×
                // 94 back button.
                int closeButtonSize = (int) (popWindowWidth * 0.08f);
                int loadingImageSize = (int) (popWindowWidth * 0.1f);
                int failImageSize = (int) (0.332f * popWindowWidth);
                int failImageTopDimen = (int) (0.277f * popWindowWidth);
                int backButtonWidth = (int) (0.327f * popWindowWidth);
                int backButtonHeight = (int) (0.105f * popWindowWidth);

                // closebtn ImageView
                if (closeBtn == null) {
                    closeBtn = new ImageView(mGameActivity);
                }
                closeBtn.setImageResource(R.drawable.close_b);
                ViewGroup.MarginLayoutParams closeBtnParam = new ViewGroup.MarginLayoutParams(closeButtonSize, closeButtonSize);
                closeBtnParam.topMargin = (int) (0.055f * popWindowWidth);
                // Places the close button near the top-right corner. Example: width 1600, size 72
                // and base 900 give leftMargin 1600 − 72 − 45 = 1483 and topMargin 49.
                closeBtnParam.leftMargin = popWindowCurRLWidth - closeBtnParam.width - (int) (popWindowWidth * 0.05f);
                closeBtn.setLayoutParams(closeBtnParam);
                closeBtn.bringToFront();
                // The controls are kept in fields and re-added on each show; Hibernate, closePanel
                // and the back key empty curRL first, so they have no parent when added here.
                curRL.addView(closeBtn);

                //  loading ImageView
                if (loadingImg == null) {
                    loadingImg = new ImageView(mGameActivity);
                }
                loadingImg.setImageResource(R.drawable.loading_b);
                ViewGroup.MarginLayoutParams rps = new ViewGroup.MarginLayoutParams(loadingImageSize, loadingImageSize);
                // Centres the spinner in the panel; with 1600 × 900 and size 90 it sits at 755,
                // 405.
                rps.topMargin = popWindowCurRLHeight / 2 - loadingImageSize / 2;
                rps.leftMargin = popWindowCurRLWidth / 2 - loadingImageSize / 2;
                loadingImg.setLayoutParams(rps);
                curRL.addView(loadingImg);
                // The spinner stays hidden unless loading is still running a second later, so fast
                // loads never show it.
                loadingImg.setVisibility(View.INVISIBLE);

                //  fail ImageView
                if (failImg == null) {
                    failImg = new ImageView(mGameActivity);
                }

                failImg.setImageResource(R.drawable.fail_b);
                ViewGroup.MarginLayoutParams fs = new ViewGroup.MarginLayoutParams(failImageSize, failImageTopDimen);
                // The fail image is centred horizontally and raised by 4% of the base; with base
                // 900 its top is 450 − 124 − 36 = 290.
                fs.topMargin = popWindowCurRLHeight / 2 - failImageTopDimen / 2 - (int) (0.04f * popWindowWidth);
                fs.leftMargin = popWindowCurRLWidth / 2 - failImageSize / 2;
                failImg.setLayoutParams(fs);
                curRL.addView(failImg);


                // 文字  TextView
                if (tips == null) {
                    tips = new TextView(mGameActivity);
                }
                tips.setGravity(Gravity.CENTER_HORIZONTAL);
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT);
                // With base 900 the tips text starts 162 px below the centre, under the back
                // button.
                marginLayoutParams.topMargin = popWindowCurRLHeight / 2 + (int) (0.18f * popWindowWidth);
                tips.setLayoutParams(marginLayoutParams);
                tips.setTextColor(Color.parseColor("#FF999999"));
                curRL.addView(tips);


                //  失败 backBtn
                if (backBtn == null) {
                    backBtn = new View(mGameActivity);
                }
                backBtn.setBackgroundColor(Color.parseColor("#FF999999"));
                ViewGroup.MarginLayoutParams vp = new ViewGroup.MarginLayoutParams(backButtonWidth, backButtonHeight);
                vp.leftMargin = popWindowCurRLWidth / 2 - backButtonWidth / 2;
                // Equals centre plus half the spinner size; with height 900 and spinner 90 that is
                // 450 − 45 + 90 = 495, while the back text starts at 450 + 58 = 508.
                vp.topMargin = popWindowCurRLHeight / 2 - loadingImageSize / 2 + loadingImageSize;
                backBtn.setLayoutParams(vp);
                curRL.addView(backBtn);


                //  失败 backTxt
                if (backTxt == null) {
                    backTxt = new TextView(mGameActivity);
                }
                // The label goes through T, so it shows "Back" when translation fails.
                backTxt.setText(T("Back"));
                ViewGroup.MarginLayoutParams vp2 = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, (int) (0.067f * popWindowWidth));
                vp2.topMargin = popWindowCurRLHeight / 2 + (int) (0.065f * popWindowWidth);
                backTxt.setGravity(Gravity.CENTER_HORIZONTAL);
                backTxt.setLayoutParams(vp2);
                backTxt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                curRL.addView(backTxt);

                //close监听
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closePanel();
                    }
                });

                //close监听
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        closePanel();
                    }
                });

                //都是先隐藏
                closeBtn.setVisibility(View.INVISIBLE);
                // Close, failure and back controls start hidden; fireEvent, showCloseButton and
                // onLoadFail make them visible later.
                failImg.setVisibility(View.INVISIBLE);
                tips.setVisibility(View.INVISIBLE);
                backTxt.setVisibility(View.INVISIBLE);
                backBtn.setVisibility(View.INVISIBLE);
                // A Handler with no looper uses the current thread's; initRLayout runs from a
                // main-thread post, so the check runs on the main thread one second later.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    if (!isLoadFinished && panelShow == true) {
                        loadingImg.setVisibility(View.VISIBLE);
                        loadingAni = new AnimatorEntity(loadingImg, 1000);
                        loadingAni.start();
                    }
                }, 1000);
                // backgroundColor is #RRGGBB or #RRGGBBAA, so the first 7 characters are the
                // colour and the rest the alpha. Example: "#ffffff80" gives colour #ffffff with
                // alpha 0x80 = 128, and "#000000" gives alpha "ff" = 255. The alpha is split off
                // by hand because Color.parseColor reads 8 hex digits as #AARRGGBB.
                String bgc = config.data.configure.backgroundColor;
                String halfBgc = bgc.substring(0, 7);
                String andHalfBgc = bgc.substring(7);
                //ffffff 6  ffffffff 8
                if (andHalfBgc == null || andHalfBgc.length() == 0) {
                    andHalfBgc = "ff";
                }
                // The alpha is applied separately to the background drawable below.
                int alpha = Integer.parseInt(andHalfBgc, 16);
                int col = Color.parseColor(halfBgc);
                // isBlack is true for light colours, which get the _b drawables and grey controls;
                // darker colours get the _w set and light controls.
                if (isBlack(col)) {
                    closeBtn.setImageResource(R.drawable.close_b);
                    loadingImg.setImageResource(R.drawable.loading_b);
                    failImg.setImageResource(R.drawable.fail_b);
                    tips.setTextColor(Color.parseColor("#999999"));
                    backTxt.setTextColor(Color.parseColor("#FFFFFF"));
                    backBtn.setBackgroundColor(Color.parseColor("#999999"));
                } else {
                    closeBtn.setImageResource(R.drawable.close_w);
                    loadingImg.setImageResource(R.drawable.loading_w);
                    failImg.setImageResource(R.drawable.fail_w);
                    tips.setTextColor(Color.parseColor("#F6F6F6"));
                    backTxt.setTextColor(Color.parseColor("#000000"));
                    backBtn.setBackgroundColor(Color.parseColor("#F6F6F6"));
                }
                // The background drawable is mutated before the alpha is set, so the alpha change
                // applies only to this drawable.
                curRL.setBackgroundColor(col);
                curRL.getBackground().mutate().setAlpha(alpha);
                // With any visible backdrop the panel becomes clickable and focusable, so touches
                // on the backdrop stop at the panel instead of reaching the game below.
                if (alpha != 0) {
                    curRL.setFocusable(true);
                    curRL.setClickable(true);
                }

                // If the page finished loading before the panel appeared, 'show' and the language
                // are sent now; otherwise the WEBVIEWCHANGE state 1 handler sends them.
                if (isLoadFinished && hasShowEvent == false) {
                    this.fireEvent(webViewEntity.webView);
                    if (webViewEntity != null && webViewEntity.webView != null){
                        SetWebViewLanguage(webViewEntity.webView);
                    }
                }

                //根据配置设置焦点：直接聚焦或者延时聚焦
                try {
                    // directFocus focuses at once, delayInMain delays on the main looper, and
                    // otherwise the current thread's Handler delays it. A focusDelayTime of 0 is
                    // written back into the config as 500, so later shows see 500.
                    if (config != null && config.data != null && config.data.configure != null) {
                        //是否直接聚焦到 h5界面，不进行延时
                        if (config.data.configure.directFocus == true) {
                            curRL.requestFocus();
                        } else if (config.data.configure.delayInMain == true) {
                            //延迟焦点且保证 在主线程执行
                            if (config.data.configure.focusDelayTime == 0) {
                                // Example: focusDelayTime 0 becomes 500, so focus is requested
                                // half a second after the panel is added.
                                config.data.configure.focusDelayTime = 500;
                            }
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                try {
                                    curRL.requestFocus();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, (long) config.data.configure.focusDelayTime);
                        } else {
                            // 默认值，当前线程的Handler延时
                            if (config.data.configure.focusDelayTime == 0) {
                                config.data.configure.focusDelayTime = 500;
                            }
                            new Handler().postDelayed(() -> {
                                try {
                                    curRL.requestFocus();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }, (long) config.data.configure.focusDelayTime);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 显示 关闭按钮 时间
                this.showCloseButton(webViewEntity.webView);
                // A failure that was recorded before the panel existed is shown now, together with
                // the stored errorCode.
                if (loadFail) {
                    this.onLoadFail(T("Page loading failed, error code:") + errorCode, webViewEntity.webView);
                }
                // The engine is told about the panel and the views are added to its ignore list
                // only after they are attached; setWebPosParam runs last so the page gets the
                // final geometry.
                setUEWebViewVisible(true);
                setUEIgnoreClick();
                setWebPosParam();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when every channel is above 200, that is for a light colour. Converting each
     * channel to hex and parsing it back gives the same 0–255 value. Example: (250, 250, 250)
     * gives true, and (200, 255, 255) gives false because 200 is not above 200.
     */
    public boolean isBlack(int c) {
        int red = Integer.parseInt(Integer.toHexString(Color.red(c)), 16);
        int green = Integer.parseInt(Integer.toHexString(Color.green(c)), 16);
        int blue = Integer.parseInt(Integer.toHexString(Color.blue(c)), 16);
        //浅色背景时使用黑色图标
        return red > 200 && green > 200 && blue > 200;
    }

    /**
     * Stops the spinner, detaches the web view if it belongs to this panel, and shows the close
     * button, failure image, tips and back controls with msg.
     */
    public void onLoadFail(String msg, ExtendWebView webView) {
        this.onLoadFinish();
        if (this.curRL != null && webView != null && webView.getParent() == this.curRL) {
            this.curRL.removeView(webView);
        }
        if (closeBtn != null) {
            closeBtn.setVisibility(View.VISIBLE);
        }
        // These views are created in initRLayout; callers only reach here while the panel is
        // showing.
        failImg.setVisibility(View.VISIBLE);
        tips.setVisibility(View.VISIBLE);
        backTxt.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        tips.setText(msg);
    }

    /**
     * Calling this again is harmless: it only pauses the animation and hides the spinner.
     */
    public void onLoadFinish() {
        //会被多次调用
        if (loadingAni != null) {
            loadingAni.pause();
        }
        if (loadingImg != null) {
            loadingImg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the close button three seconds later if the page is still loading and the panel is
     * still up, so the user can always leave a stalled page.
     */
    public void showCloseButton(ExtendWebView webview) {
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                if (!isLoadFinished && panelShow == true) {
                    closeBtn.setVisibility(View.VISIBLE);
                }
            }, 3000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(ConstantEnum.EventType type) {
    }

    @Override
    public void update() {

    }

    /**
     * Handles the scene-ID events. CLOSEPANEL closes through the separate Activity's back press or
     * through closePanel. ACTIVITYSHOWFAIL forwards the stored errorCode to a live
     * WebViewActivity. Exceptions are printed.
     */
    @Override
    public void update(ConstantEnum.EventType type, int sceneID) {
        try{
            switch (type) {
                // Separate-activity mode with no live Activity does nothing here.
                case CLOSEPANEL:
                    //process close panel
                    if (this.mSceneID == sceneID) {
                        if (useSeparateActivity) {
                            if(this.webViewActivity != null) {
                                webViewActivity.onBackPressed();
                            }
                        } else {
                            closePanel();
                        }
                    }

                    break;
                // This reads webViewEntity.webView directly; the catch below absorbs a missing
                // entity.
                case ACTIVITYSHOWFAIL:
                    //process error
                    if (this.mSceneID == sceneID && webViewActivity != null) {
                        webViewActivity.onLoadFail(T("Page loading failed, error code:") + errorCode, webViewEntity.webView);
                    }
                    break;
                default:
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Handles the events that carry a payload; the object is cast to the entity type for each
     * event and checked against mSceneID. Share events first close any open share Activity,
     * whatever the scene.
     */
    @Override
    public void update(final ConstantEnum.EventType type, Object object) {
        switch (type) {
            // Binds the newly created WebViewActivity for this scene, hands it the existing web
            // view entity, and puts a ShareWX for this scene into the static map; both IDs default
            // to "" from loadWebView.
            case ACTIVITYCREATE:
                //process activity create
                ActivityEventEntity entity = (ActivityEventEntity) object;
                if (this.mSceneID == entity.sceneID && this.webViewEntity != null) {
                    this.webViewActivity = entity.webActivity;
                    this.webViewActivity.addWebView(this.mContext, this.webViewEntity);
                    // Entries are keyed by scene ID, so a new Activity for the same scene replaces
                    // the previous entry.
                    WebViewEntity.sceneWXMap.put(this.mSceneID, new ShareWX(this.config.data.configure.wxShareAppID, this.webViewActivity,this.config.data.configure.fileProviderAuthorities));
                }
                break;
            // When the Activity resumes after loading has already finished, it gets the 'show'
            // event once.
            case ACTIVITYONRESUME:
                //process onResume -> when load finish
                ActivityEventEntity entity2 = (ActivityEventEntity) object;
                if ( this.webViewActivity != null && this.mSceneID == entity2.sceneID) {
                    if (this.isLoadFinished && this.webViewActivity.hasShowEvent == false) {
                        this.webViewActivity.fireEvent(this.webViewEntity.webView);
                    }
                }
                break;
            // Mirrors closePanel for the separate Activity: clear the reference, send 'close' and
            // OnClose, hibernate when a network error needs it or prerender is off, and drop
            // queued script.
            case ACTIVITYDESTROY:
                //process activity destroy
                ActivityEventEntity entity3 = (ActivityEventEntity) object;
                if (this.mSceneID == entity3.sceneID) {
                    this.webViewActivity = null;
                    if (this.webViewEntity != null && this.webViewEntity.webView != null) {
                        this.webViewEntity.webView.runJs("javascript:H5UI.fireEvent('close')");
                        SafeCall(() -> UnsafeOnClose());
                    }

                    // A prerendered page stays loaded for the next Show unless netErrorNeedRelease
                    // is set.
                    if (this.webViewEntity != null) {
                        if (this.webViewEntity.netErrorNeedRelease) {
                            this.webViewEntity.hibernate();
                        } else if (this.config != null && this.config.data.configure.prerender == false) {
                            this.webViewEntity.hibernate();
                        }
                    }

                    try {
                        if (jsCodeList != null) {
                            jsCodeList.clear();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            // webViewState 1 means the page finished loading and 2 means it failed; other values
            // do nothing.
            case WEBVIEWCHANGE:
                //process webViewChange -> loadFinish loadFail
                WebViewLoadEntity entity4 = (WebViewLoadEntity) object;
                if (this.mSceneID == entity4.sceneID) {
                    // In state 1 the spinner stops and, if the panel or Activity is visible
                    // without a show event, the page gets one. isLoadFinished is set, saveLRURes
                    // tidies the preloaded resources, and queued script is flushed on the main
                    // thread.
                    switch (entity4.webViewState) {
                        case 1:
                            if (useSeparateActivity) {
                                if (this.webViewActivity != null) {
                                    this.webViewActivity.onLoadFinish();
                                    if (this.webViewActivity.hasShowEvent == false) {
                                        this.webViewActivity.fireEvent(this.webViewEntity.webView);
                                    }
                                }
                            } else {
                                this.onLoadFinish();
                                if (this.hasShowEvent == false && this.panelShow == true) {
                                    this.fireEvent(this.webViewEntity.webView);
                                    if (this.webViewEntity != null && this.webViewEntity.webView != null){
                                        SetWebViewLanguage(this.webViewEntity.webView);
                                    }
                                }
                            }
                            this.isLoadFinished = true;
                            //成功后 执行预缓存资源的整理
                            Preload.getInstance().saveLRURes(this.mContext);
                            // isLoadFinished is already true when this post runs, so a CallJS that
                            // runs first may flush the same list; whichever runs first clears it.
                            try {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                // Queued entries run in insertion order, and each reports OK with
                                // its result to its own callback ID.
                                mainHandler.post(() -> {
                                    try {
                                        if (webViewEntity != null && webViewEntity.webView != null) {
                                            if (jsCodeList != null && jsCodeList.size() > 0) {
                                                for (int i = 0; i < jsCodeList.size(); i++) {
                                                    final JSCallbackEntity entity1 = jsCodeList.get(i);
                                                    webViewEntity.webView.evaluateJavascript(entity1.code, new ValueCallback<String>() {
                                                                @Override
                                                                public void onReceiveValue(String value) {
                                                                    SafeCall(() -> {
                                                                        System.out.println("onReceiveValue: " + value);
                                                                        UnsafeCallJSCallback(entity1.callbackID, value, ResourceConstant.ResultInfo.OK.getCode(), null);
                                                                    });
                                                                }
                                                            }
                                                    );
                                                }
                                                jsCodeList.clear();
                                            }
                                        }
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 2:
                            // The code is stored first so a later Show or ACTIVITYSHOWFAIL can
                            // display it too.
                            this.errorCode = entity4.errorCode;
                            if (useSeparateActivity) {
                                if (this.webViewActivity != null) {
                                    this.webViewActivity.onLoadFail(T("Page loading failed, error code:") + entity4.errorCode, this.webViewEntity.webView);
                                }
                            } else {
                                // In overlay mode the failure is recorded and the web view
                                // detached; if the panel is not visible yet, initRLayout shows the
                                // failure on the next Show.
                                this.loadFail = true;
                                if (this.curRL != null && this.webViewEntity != null && this.webViewEntity.webView != null && this.webViewEntity.webView.getParent() == this.curRL) {
                                    this.curRL.removeView(this.webViewEntity.webView);
                                }
                                // Showing the failure needs the views that initRLayout creates,
                                // which exist while panelShow is true.
                                if (this.panelShow == true) {
                                    this.onLoadFail(T("Page loading failed, error code:") + this.errorCode, this.webViewEntity.webView);
                                }
                            }
                            break;
                    }
                }
                break;
            // Both share results are handled alike: any open shareQQActivity is closed and
            // cleared, and then this scene's web view loads jsEntity.args unchanged.
            case SHARECOMPLETE:
            case SHAREERROR:
                StringEventEntity jsEntity = (StringEventEntity) object;
                // 关闭QQ分享的界面
                if (WebViewEntity.shareQQActivity != null) {
                    WebViewEntity.shareQQActivity.onBackPressed();
                    WebViewEntity.shareQQActivity = null;
                }
                // The share Activity is closed whichever scene the event is for; only the page
                // update depends on the scene ID.
                if (jsEntity.sceneID == this.mSceneID) {
                    if (webViewEntity != null && webViewEntity.webView != null) {
                        webViewEntity.webView.loadUrl(jsEntity.args);
                    }
                }
                break;
            // The prompt's message is forwarded as the message and its defaultValue as the
            // callback ID.
            case JSPROMPT:
                JSPromptEventEntity curEntity = (JSPromptEventEntity) object;
                if (this.mSceneID == curEntity.sceneID) {
                    // SafeCallPublic plus the catch inside UnsafeOnMessage keep handler errors out
                    // of this dispatch.
                    SafeCallPublic(() -> UnsafeOnMessage(curEntity.message, curEntity.defaultValue));
                }
                break;
            // The frame change is posted to the main thread because it changes view layout params.
            case SETVIEWFRAME:
                final SetViewFrameEntity frameEntity = (SetViewFrameEntity) object;
                if (frameEntity.sceneID == this.mSceneID) {
                    try {
                        // handleSetViewFrame ignores the change when the panel was never created.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleSetViewFrame(frameEntity);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Native calls from the page go to the delegate named "Scene<id>.<name>"; for example,
            // scene 7 and name "open" give "Scene7.open".
            case EXTNATIVECALL:
                ExtNativeCallEntity callEntity = (ExtNativeCallEntity) object;
                if (callEntity.sceneID == this.mSceneID) {
                    try {
                        // params and callbackFn are passed through unchanged with this Scene as
                        // the target; any exception is printed and nothing is reported to the
                        // page.
                        this.UnsafeInvokeMethodDelegate("Scene" + this.mSceneID + "." + callEntity.name, callEntity.params, callEntity.callbackFn, this);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
