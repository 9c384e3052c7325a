/*
 * Wraps one WebView for a configured scene: Load builds an ExtendWebView, configures it in
 * initWebView and opens the scene's index URL, and hibernate tears it down so a later Load or
 * awake can build a fresh one. The Chrome and page clients turn progress, titles, console errors
 * and HTTP errors into the public flags and into WEBVIEWCHANGE events via setWebViewState. Page
 * scripts reach native code only through nativeCall, exposed as "androidUtils", which starts
 * WeChat or QQ shares, resizes the view or forwards custom calls over EventManager. Share state
 * lives in static maps keyed by scene ID, so all instances share it.
 */
package com.tencent.vasd.h5ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;

import com.tencent.vasd.config.ScenesConfig;
import com.tencent.vasd.constants.Constant;
import com.tencent.vasd.constants.ConstantEnum;
import com.tencent.vasd.entities.ExtNativeCallEntity;
import com.tencent.vasd.entities.SetViewFrameEntity;
import com.tencent.vasd.entities.Share.qq.ShareQQEntity;
import com.tencent.vasd.entities.Share.wx.ShareWXEntity;
import com.tencent.vasd.entities.WebViewLoadEntity;
import com.tencent.vasd.utils.LogHandler;
import com.tencent.vasd.utils.Observer.EventManager;
import com.tencent.vasd.utils.ShareWX;
import com.tencent.vasd.webview.client.MonitorWebChromeClient;
import com.tencent.vasd.webview.client.MonitorWebViewClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewEntity {
    /**
     * Null until Load runs and again once hibernate's posted task has run; initWebView and
     * setWebViewTouchPass assume it is set.
     */
    public ExtendWebView webView = null;
    private Context mContext = null;
    private Activity mActivity = null;
    private ScenesConfig mScenesConfig = null;
    private int mSceneID = -1;
    private long startTime = SystemClock.uptimeMillis();//启动时间
    /**
     * Holds the last state passed to setWebViewState; it is only written here, and listeners get
     * the state from the WEBVIEWCHANGE event instead.
     */
    private ConstantEnum.WebViewState webViewState = ConstantEnum.WebViewState.INIT;
    public boolean netErrorNeedRelease = false;//在网络错误的情况是否需要回收销毁
    /**
     * Set when the main .html document fails (error title, network error or HTTP error); while
     * set, reaching 100% progress does not report SUCCESS.
     */
    public boolean loadFail = false;
    public boolean loadFinish = false;
    /**
     * Becomes true on the first progress callback of a load, not when drawing actually finishes.
     */
    public boolean pageRendered = false;
    /**
     * Marks a failed sub-resource (a URL not ending in .html), which does not fail the page; reset
     * by Load and hibernate.
     */
    private boolean hasLowError = false;
    private String mUrl = "";
    /**
     * Wall-clock start of the current load, set by Load; console and HTTP errors count only within
     * 3000 ms of it.
     */
    public long curBeginTimeStamp = 0;

    /**
     * 构造函数
     *
     * @param activity
     * @param scenesconfig
     * @param sceneID
     */
    public WebViewEntity(Activity activity, ScenesConfig scenesconfig, int sceneID) {
        // The activity serves as the first context; Load later replaces mContext with the context
        // it is given.
        mActivity = activity;
        mContext = activity;
        mScenesConfig = scenesconfig;
        mSceneID = sceneID;
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        // Called only from Load after webView is created, so the field is non-null for the whole
        // method.
        this.webView.setFocusable(true);
        this.webView.setFocusableInTouchMode(true);
        //设置WebView在调试模式
        WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);


        //把WebView的背景设置为透明色
        if (webView != null) {
            // Fully transparent, so the game view behind the page shows through areas the page
            // leaves unpainted.
            this.webView.setBackgroundColor(Color.parseColor("#00000000"));
        }

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setTextZoom(100);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        if (webView != null) {
            String originUserAgent = webView.getSettings().getUserAgentString();
            if (originUserAgent != null) {
                // The suffix lets page scripts and servers detect that they run inside this
                // container.
                webView.getSettings().setUserAgentString(originUserAgent + " H5UI/1.0");
            }
        }

        this.webView.setWebChromeClient(new MonitorWebChromeClient(mSceneID) {
            /*页面加载进度监控*/
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any progress report, even 10%, counts as rendered.
                if (!pageRendered) {
                    pageRendered = true;
                }
                // Reaching 100 is the only point where success is reported and loadFinish is set.
                if (newProgress == 100) {
                    if (!loadFail) {
                        setWebViewState(ConstantEnum.WebViewState.SUCCESS);
                    }
                    loadFinish = true;
                    long endTime = SystemClock.uptimeMillis();
                    // Integer division yields whole seconds measured from construction, not from
                    // Load: 2500 ms elapsed logs "2s".
                    long loadTime = (endTime - startTime) / 1000;
                    Scene.Log(LogHandler.remoteVerboseLog("Load webView Finish：" + loadTime + "s", mSceneID, mScenesConfig, new Throwable().getStackTrace()[0]));

                }
            }

            /*WebView的控制台回调*/
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                ConsoleMessage.MessageLevel msgLevel = consoleMessage.messageLevel();
                if (msgLevel == ConsoleMessage.MessageLevel.ERROR) {
                    long secTimeStamp = System.currentTimeMillis(); //发生错误
                    // Only errors in the first 3000 ms after Load count: with the load begun at t,
                    // an error at t+2500 sets the flag, one at t+3500 is ignored.
                    if (secTimeStamp - curBeginTimeStamp <= 3000) {
                        netErrorNeedRelease = true;
                    }
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Matches by substring, so a title that merely contains either phrase marks the
                // page failed with code "404".
                if (title.contains("404 Not Found") || title.contains("网页无法打开")) {
                    loadFail = true;
                    netErrorNeedRelease = true;
                    setWebViewState(ConstantEnum.WebViewState.FAIL, "404");
                }
            }

            /*新开窗口的链接交给系统浏览器打开*/
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message message) {
                // The child WebView never shows content; its client only exists to catch the first
                // URL the new window would load.
                WebView newWebView = new WebView(view.getContext());
                WebViewClient webViewClient = new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        try {
                            // NEW_TASK is set because mContext may be a non-Activity context, from
                            // which starting an activity requires a new task.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(request.getUrl().toString()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            return true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returns true even when the intent fails, so the child WebView never
                        // loads the URL itself.
                        return true;
                    }
                };
                newWebView.setWebViewClient(webViewClient);
                // The transport carried in message.obj must get the child WebView before
                // sendToTarget, or the window request has no view to attach.
                WebView.WebViewTransport webViewTransport = (WebView.WebViewTransport) message.obj;
                webViewTransport.setWebView(newWebView);
                message.sendToTarget();
                return true;
            }
        });

        //继承重写的MonitorWebViewClient
        this.webView.setWebViewClient(new MonitorWebViewClient(mSceneID) {
            /*该方法在Build.VERSION_CODES.M中被废弃，可覆盖onReceivedError(WebView,WebResourceRequest, WebResourceError)回调*/
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Unlike the HTTP-error path, this legacy callback applies no 3000 ms window and
                // no favicon filter; any error sets the release flag.
                netErrorNeedRelease = true;
                // Only the main document, recognised by a .html ending, fails the load; other
                // resources just set hasLowError.
                if (failingUrl.endsWith(".html")) {
                    loadFail = true;
                    setWebViewState(ConstantEnum.WebViewState.FAIL, "" + errorCode);

                } else {
                    hasLowError = true;
                }
            }


            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                long secTimeStamp = System.currentTimeMillis(); //发生错误
                if (secTimeStamp - curBeginTimeStamp > 3000) { // 开始加载3000ms以后的错误不处理
                    return;
                }
                // A missing favicon is common and must not mark the page as broken.
                if (request.getUrl().toString().endsWith("favicon.ico")) {
                    return;
                }

                netErrorNeedRelease = true;
                if (request.getUrl().toString().endsWith(".html")) {
                    loadFail = true;
                    setWebViewState(ConstantEnum.WebViewState.FAIL, "" + errorResponse.getStatusCode());
                } else {
                    hasLowError = true;
                }
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                try {
                    //通知绘制需要关闭
                    EventManager.getInstance().notifyEvent(ConstantEnum.EventType.CLOSEPANEL, mSceneID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true tells the system the app handled the lost renderer, so the app
                // process is not killed; the panel is closed instead.
                return true; // 防止crash
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Preloaded files are looked up per scene under cacheDir/sceneID.
                String realPath = mContext.getCacheDir() + File.separator + mSceneID;
                InputStream preloadRes = Preload.getInstance().getPreloadRes(request.getUrl().toString(), realPath, mScenesConfig, mContext);
                if (preloadRes != null) {
                    try {
                        //根据扩展名，获取Content-Type
                        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
                        // For example "…/img/a.png" yields extension "png" and type "image/png";
                        // URLs without a known extension leave mimeType null.
                        String extention = MimeTypeMap.getFileExtensionFromUrl(request.getUrl().toString());
                        String mimeType = mimeTypeMap.getMimeTypeFromExtension(extention);
                        //神奇机型获取不到MimeType的，需要根据InputStream来判断
                        if (mimeType == null) {
                            // Guessing reads from the stream, which works only if the stream
                            // supports mark and reset; it may still yield null.
                            mimeType = URLConnection.guessContentTypeFromStream(preloadRes);
                        }
                        return new WebResourceResponse(mimeType, "UTF-8", preloadRes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached when nothing is preloaded or the content-type guess throws, letting the
                // normal network or cache path serve the request.
                return super.shouldInterceptRequest(view, request);
            }
        });

        // webView离线
        webSettings.setCacheMode(isAvailable(mContext) ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_CACHE_ELSE_NETWORK);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may not read other files or cross-origin content, even
            // though plain file access is allowed above.
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);//允许webview第三方cookie的读写
            // Compatibility mode lets HTTPS pages load some HTTP sub-resources such as images.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    /*
     * 加载html文件
     */
    synchronized public void Load(Activity activity, Context context, String... args) {
        mContext = context;
        //已经预加载，进行了初始化，就不重新加载了
        if (webView != null && webView.isReleased() == false) {
            System.out.println("already exec preLoad, webView=" + webView.toString());
            return;
        }

        System.out.println("------------- start once load -------------");

        // 获取配置中的首页地址
        String indexUrl = mScenesConfig.data.configure.index;
        mUrl = indexUrl;
        //拼接命令行参数
        if (args != null && args.length > 0) {
            if (indexUrl.contains("?")) {
                mUrl = mUrl + "&" + args[0];
            } else {
                if (args[0].length() > 0) {
                    mUrl = mUrl + "?" + args[0];
                }
            }
        }

        System.out.println("create new webview instance.");
        // The base context must be set before getMutableContext is read for the new view.
        InternalContext.getInstance().setBaseContext(activity);
        this.webView = new ExtendWebView(InternalContext.getInstance().getMutableContext());
        this.webView.setSceneConfig(mScenesConfig);
        this.initWebView();
        // Scenes with their own activity do not get a ShareWX here; nativeCall's wxshare path
        // reads the instance from sceneWXMap.
        if (!SceneManager.getInstance().sceneMap.get(mSceneID).useSeparateActivity) {
            shareWX = new ShareWX(mScenesConfig.data.configure.wxShareAppID, mActivity, mScenesConfig.data.configure.fileProviderAuthorities);
            sceneWXMap.put(mSceneID, shareWX);
        }
        // Exposes this object to page scripts as window.androidUtils; only @JavascriptInterface
        // methods, here nativeCall, are callable.
        this.webView.addJavascriptInterface(this, "androidUtils");//供H5调用native
        try {
            // Kept hidden while loading; making it visible is left to listeners of the state
            // events.
            this.webView.setVisibility(View.GONE);
            hasLowError = false;
            pageRendered = false;
            // Taken just before loadUrl so the 3000 ms error window starts with this load.
            curBeginTimeStamp = System.currentTimeMillis();

            this.webView.loadUrl(mUrl, null);

        } catch (Exception e) {
            Scene.Log(LogHandler.remoteErrorLog("Load webView fail：" + e.getMessage(), mSceneID, mScenesConfig, e.getStackTrace()[0]));
            // Rethrown after remote logging so the caller still sees the failure.
            throw e;
        }
    }


    /**
     * 加载html文件
     * @param activity
     * @param context
     * @param args
     */
    public void awake(Activity activity, Context context, String args) {
        // Same path as Load, so an existing unreleased view is reused and args are dropped.
        this.Load(activity, context, args);
    }

    /**
     * 销毁webview
     */
    public void hibernate() {
        // Posted to the main looper because WebView calls must run on the UI thread; the caller
        // returns before the view is gone.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (webView != null) {
                        // The page gets its 'destroy' event before release and destroy tear it
                        // down.
                        webView.runJs("javascript:H5UI.fireEvent('destroy')");
                        webView.release();
                        webView.destroy();

                        hasLowError = false;

                        netErrorNeedRelease = false;
                        pageRendered = false;
                        loadFinish = false;
                        loadFail = false;
                    }
                    // Cleared even when it was already null, so the next Load always creates a new
                    // view.
                    webView = null;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
     * 检查网络状态
     */
    public boolean isAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            // No active network, for example airplane mode, counts as offline.
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }

            boolean connected = info.isConnected();

            boolean available = info.isAvailable();

            // Both must hold; a network that is present but not connected reports false.
            return connected && available;

        }
    }


    @JavascriptInterface
    public void nativeCall(String funcName, String funcData, String callbackFun) {
        // Stored in a static field, so the most recent call from any scene overwrites it.
        curCallbackFun = callbackFun;
        // Page scripts call this on a WebView background thread, not the UI thread.
        if (funcName.equals("$H5UICall.wxshare")) {
            // Records which scene started the share, shared across all instances.
            curShareSceneID = mSceneID;
            Gson gson = new Gson();
            ShareWXEntity shareWXEntity = gson.fromJson(funcData, ShareWXEntity.class);
            shareWX = sceneWXMap.get(mSceneID);
            // Types other than text, image, video or webpage are ignored without effect.
            switch (shareWXEntity.type) {
                case "text":
                    shareWX.textShare(shareWXEntity.to, shareWXEntity.content);
                    break;
                case "image":
                    shareWX.imageShare(shareWXEntity);
                    break;
                case "video":
                    shareWX.videoShare(shareWXEntity);
                    break;
                case "webpage":
                    shareWX.shareWebPage(shareWXEntity);
                    break;
            }

        } else if (funcName.equals("$H5UICall.qqshare")) {
            Gson gson = new Gson();
            ShareQQEntity shareQQEntity = gson.fromJson(funcData, ShareQQEntity.class);
            // Other QQ share types are ignored; the raw JSON is kept in sceneQQMap for the share
            // activity to read by scene ID.
            if (shareQQEntity.type.equals("image") || shareQQEntity.type.equals("news")) {
                curShareSceneID = mSceneID;
                Intent intent = new Intent(Scene.getGameActivity(), ShareQQActivity.class);

                intent.putExtra(Constant.shareType, Constant.qq);
                intent.putExtra(Constant.shareCallback, callbackFun);
                intent.putExtra(Constant.sceneID, mSceneID);
                intent.putExtra(Constant.qqShareAppID, mScenesConfig.data.configure.qqShareAppID);
                intent.putExtra(Constant.fileProviderAuthorities, mScenesConfig.data.configure.fileProviderAuthorities);

                sceneQQMap.put(mSceneID, funcData);

                Scene.getGameActivity().startActivity(intent);
            }
        } else if (funcName.equals("$H5UICall.setViewFrame")) {
            // Strips one pair of surrounding quotes when the data arrives as a quoted string:
            // "\"{…}\"" becomes "{…}"; unquoted data is left as it is.
            String pattern = "^\"([\\s\\S]+)\"$";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(funcData);
            while (m.find()) {
                funcData = m.group(1);
            }
            Gson gson = new Gson();
            SetViewFrameEntity setViewFrameEntity = gson.fromJson(funcData, SetViewFrameEntity.class);
            // The scene ID is added so event listeners know which view to resize.
            setViewFrameEntity.sceneID = mSceneID;
            EventManager.getInstance().notifyEvent(ConstantEnum.EventType.SETVIEWFRAME, setViewFrameEntity);
        } else if (funcName.equals("$H5UICallExt.EquipGoods")) {
            //调用页面注册的其他(非H5UI官方提供的)native调用函数
            EventManager.getInstance().notifyEvent(ConstantEnum.EventType.EXTNATIVECALL, new ExtNativeCallEntity(mSceneID, funcName, funcData, callbackFun));
        }
    }

    /**
     * Static maps keyed by scene ID, shared by every WebViewEntity; entries are added and never
     * removed here.
     */
    public static HashMap<Integer, String> sceneQQMap = new HashMap<Integer, String>();
    public static HashMap<Integer, ShareWX> sceneWXMap = new HashMap<Integer, ShareWX>();
    public static int curShareSceneID = -1;
    public static String curCallbackFun = "";
    public ShareWX shareWX;

    public static Activity shareQQActivity = null;

    /**
     * 响应H5UI状态的变化
     *
     * @param newState 新的webview状态
     * @param args
     */
    public void setWebViewState(ConstantEnum.WebViewState newState, String... args) {
        this.webViewState = newState;

        // The first extra argument is the error code; without one, "" is sent.
        String errCode = args.length > 0 ? args[0] : "";

        // The state goes out as its ordinal, so listeners depend on the enum's declaration order.
        WebViewLoadEntity webViewLoadEntity = new WebViewLoadEntity(mSceneID, newState.ordinal(), errCode);
        EventManager.getInstance().notifyEvent(ConstantEnum.EventType.WEBVIEWCHANGE, webViewLoadEntity);
    }

    public void setWebViewTouchPass(boolean isTouchPass) {
        // Requires a live view; calling this before Load or after hibernate's posted task has run
        // meets a null webView.
        webView.passed = isTouchPass;
    }
}
