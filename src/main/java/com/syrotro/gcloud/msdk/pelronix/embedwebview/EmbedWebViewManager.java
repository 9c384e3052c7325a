/*
 * Keeps one embedded toolbar web view for the game's current activity. openUrl builds and shows
 * the view, callJS sends data into the page through the JS bridge, and toolbar events and page
 * messages go back to the game as JSON through WebViewUtils.callback, tagged with the observer id
 * read when the page was opened. The singleton holds all shared state (the activity reference,
 * view, bridge, layout parameters and last background path), and that state is changed inside
 * runnables run on the UI thread. Lifecycle calls are passed on to the view and bridge when they
 * exist, and the toolbar's onClose event clears the state so the next openUrl starts fresh.
 */
package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebViewSetting;
import com.syrotro.gcloud.msdk.pelronix.webview.ShareManager;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewIPCActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *嵌入式webview管理类
 *全局单例，负责初始化、开关、退出WebView以及JsBridge与原生之间的通信
 */

public class EmbedWebViewManager {

    /**
     * A weak reference, so the singleton does not keep the activity from being collected. openUrl
     * refreshes it when the platform activity changes and onClose clears it; callJS, close and
     * onShareCallback treat a null reference as a destroyed web view.
     */
    private WeakReference<Activity> currentActivity;

    /**
     * volatile is what makes the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile EmbedWebViewManager instance = null;

    /**
     * Stays -1 until openUrl reads MSDK_KEY_OBSERVER_ID, and is -1 again when a later request
     * lacks that key; every event sent to the game carries it.
     */
    private int mObserverId = -1;

    private ToolBarWebView toolBarWebView = null;

    private EmbedJsProcessor mJsBridge = null;

    /**
     * Path of the last bitmap actually applied, so setWebViewBackground can skip the same path;
     * onClose resets it so a new page loads it again.
     */
    private String backgroundImagePath;

    /**
     * Static and shared by all views; null means no custom position. setPosition creates it at
     * full screen size, and close sets it back to null while a view is open.
     */
    private static FrameLayout.LayoutParams mFrameLayoutParams;
    /**
     * Captured with the layout parameters, and supplies the default width and height in
     * setPosition.
     */
    private DisplayMetrics mDisplayMetrics;

    //Param keys for extraJson
    public static final String KEY_WEBVIEW_CAN_BACKPRESSED = "canBackPressed";
    /**
     * When true the page opens in a dialog; otherwise it is placed in the platform activity.
     */
    public static final String KEY_WEBVIEW_WITH_DIALOG = "withDialog";
    public static final String KEY_WEBVIEW_BACKGROUND_PATH = "bgPath";
    /**
     * Read as an int color, with Color.WHITE as the default.
     */
    public static final String KEY_WEBVIEW_BACKGROUND_COLOR = "bgColor";
    public static final String KEY_WEBVIEW_IS_EMBED = "isEmbedWebView";


    /**
     * The first null check skips locking once the instance exists, and the second stops two
     * threads that both passed the first from each creating one.
     */
    public static EmbedWebViewManager getInstance() {

        if (instance == null) {
            synchronized (EmbedWebViewManager.class) {
                if (instance == null) {
                    instance = new EmbedWebViewManager();
                }
            }
        }
        return instance;
    }

    private EmbedWebViewManager() {}

    /** The observer that the open page's events go to. */
    int getObserverId() {
        return mObserverId;
    }

    /**
     * The main thread is found by comparing thread ids. Off that thread the runnable is posted to
     * the platform activity; with no activity it is dropped after a log line.
     */
    private void runOnUIThread(Runnable runnable) {

        //调用在游戏线程是允许的，将自动切换到ui线程执行
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            runnable.run();
        } else {
            if (MSDKPlatform.getActivity() != null) {
                MSDKPlatform.getActivity().runOnUiThread(runnable);
            } else {
                MSDKLog.e("", "EmbedWebView runOnUIThread failed, MSDKPlatform get Activity is null");
            }
        }
    }

    /**
     * 打开url，并从extraJson中读取回调监听ID
     */
    public void openUrl(final String strSeqID, final MSDKWebViewReqInfo wbInfo) {

        MSDKLog.d("", "open url start, with observerId");

        // Both early returns leave the observer id and any open view unchanged, and the game gets
        // no callback.
        if (wbInfo == null || IT.isEmpty(wbInfo.url)) {
            MSDKLog.e("", "url can not be null");
            return;
        }

        if (MSDKPlatform.getActivity() == null) {

            MSDKLog.e("", "activity can not be null");
            return;
        }

        // Read before any UI work, so events from the page opened here carry this request's
        // observer.
        this.mObserverId = IT.getJsonInt(wbInfo.extraJson, "MSDK_KEY_OBSERVER_ID", -1);

        // The reference is replaced when there is none, when it was cleared, or when the platform
        // activity changed.
        if (currentActivity == null
                || currentActivity.get() == null
                || currentActivity.get() != MSDKPlatform.getActivity()) {
            if (MSDKPlatform.getActivity() != null) {
                currentActivity = new WeakReference<>(MSDKPlatform.getActivity());
            }
        }

        // With no usable activity nothing is shown, but the background query below still runs.
        if (currentActivity != null && currentActivity.get() != null) {
            MSDKLog.d("", "start " + currentActivity.get());
            currentActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //先关闭旧的webview
                    close();

                    //新建webview
                    toolBarWebView = new ToolBarWebView(MSDKPlatform.getActivity(),
                            ToolBarWebViewSetting.getShareChannels(wbInfo.extraJson),
                            ToolBarWebViewSetting.isX5UploadEnable(wbInfo.extraJson),
                            ToolBarWebViewSetting.isPortraitBarEnable(wbInfo.extraJson),
                            ToolBarWebViewSetting.isLandscapeBarEnable(wbInfo.extraJson));

                    toolBarWebView.setToolBarEnable(ToolBarWebViewSetting.isToolBarEnable(wbInfo.extraJson));
                    // The bridge wraps this exact view instance. Toolbar events go to
                    // EmbedToolBarListener, which reaches the manager's fields.
                    mJsBridge = new EmbedJsProcessor(toolBarWebView);
                    toolBarWebView.setToolBarListener(new EmbedToolBarListener());

                    if (toolBarWebView == null) {
                        return;
                    }

                    //打开webview，不论是在哪种展示方式下，都需要支持窗口位置条调整
                    if (IT.getJsonBoolean(wbInfo.extraJson, KEY_WEBVIEW_WITH_DIALOG, false)) {
                        MSDKLog.d("", "open with dialog");

                        boolean isBackPress = ToolBarWebViewSetting.isBackpressEnable(wbInfo.extraJson);
                        boolean isFullScreen = ToolBarWebViewSetting.isFullscreenEnable(wbInfo.extraJson);
                        // The request's own isFullScreen flag wins when true. For example,
                        // isFullScreen false with the extraJson setting true gives true; both
                        // false gives false.
                        isFullScreen = wbInfo.isFullScreen ? true : isFullScreen;
                        toolBarWebView.showWithDialog(isBackPress, isFullScreen);
                    } else {
                        MSDKLog.d("", "open in activity");

                        toolBarWebView.showWithActivity(MSDKPlatform.getActivity());
                    }

                    //调整webview位置
                    if (mFrameLayoutParams != null) {
                        toolBarWebView.setLayoutParams(mFrameLayoutParams);
                    }

                    //设置背景颜色
                    toolBarWebView.setWebViewBackgroundColor(IT.getJsonInt(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_COLOR, Color.WHITE));

                    //加载url
                    toolBarWebView.loadUrl(wbInfo.url);
                }
            });
        }

        //设置背景
        setWebViewBackground(IT.getJsonString(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_PATH, ""));
    }

    /**
     * 通过JSBridge，传递给h5 js
     * @param jsonJsPara
     */
    public void callJS(final String seqID, final String jsonJsPara) {
        // The view is checked here and mJsBridge is checked again inside the runnable, because
        // onClose may clear the bridge before the posted code runs.
        MSDKLog.d(seqID, "call js:" + jsonJsPara);
        if (currentActivity == null
                || currentActivity.get() == null
                ||toolBarWebView == null) {
            MSDKLog.e(seqID, "EmbedWebView is destroyed:" + jsonJsPara);
            return;
        }

        currentActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mJsBridge == null) {
                    MSDKLog.e(seqID, "EmbedWebView is destroyed:" + jsonJsPara);
                    return;
                }
                mJsBridge.sendToJs(jsonJsPara);
            }
        });

    }

    /**
     * 关闭webview
     */
    public void close() {
        // close itself does not clear toolBarWebView or mJsBridge; onClose in EmbedToolBarListener
        // is where they become null.
        MSDKLog.d("", "close web view");
        if (currentActivity == null || currentActivity.get() == null) {
            MSDKLog.e("", "EmbedWebView is already destroyed");
            return;
        }

        currentActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView == null) {
                    return;
                }

                mFrameLayoutParams = null;
                toolBarWebView.close();;
            }
        });
    }

    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.onActivityResult(requestCode, resultCode, intent);
                }
            }
        });
    }

    /**
     * Closes the view directly. Unlike close, it leaves mFrameLayoutParams in place.
     */
    public void onDestroy() {

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.close();
                }
            }
        });
    }

    public void onPause() {
        runOnUIThread(new Runnable() {
            @Override
                public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.onPause();
                }
            }
        });
    }

    public void onResume() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.onResume();
                }

                if (mJsBridge != null) {
                    mJsBridge.onResume();
                }
            }
        });
    }

    /**
     * shareResult must be JSON that MSDKRet can parse; bad input is printed and ignored. Only
     * retCode is used, to pick the toast shown.
     */
    public void onShareCallback(String shareResult) {

        MSDKLog.d("", "onShareCallback:" + shareResult);
        if (currentActivity == null
                || currentActivity.get() == null
                || toolBarWebView == null) {
            return;
        }

        MSDKRet msdkRet = null;
        try {
            msdkRet = new MSDKRet(shareResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (msdkRet == null) {
            return;
        }

        final int retCode = msdkRet.retCode;

        final Activity activity = currentActivity.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity was captured before posting because the reference may be cleared
                // before this runs.
                ShareManager.showToast(activity.getApplicationContext(), retCode);
            }
        });
    }

    /**
     * Only the bridge receives onStop; the view itself is not told.
     */
    public void onStop() {

        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mJsBridge != null) {
                    mJsBridge.onStop();
                }
            }
        });
    }

    /**
     * Wraps raw page data in a result with fixed type, code and method id and sends it to the
     * current observer. With no page opened yet that observer is -1.
     */
    public void sendJsToGame(String jsonData) {

        MSDKLog.d("", "sendJsToGame:" + jsonData);
        MSDKWebViewRet ret = new MSDKWebViewRet();
        ret.msgType = 101;
        ret.msgJsonData = jsonData;
        ret.retCode = 0;
        ret.retMsg = "js call webview nativie";
        ret.methodNameID = 413;
        webviewCallback(mObserverId, ret, "");
    }

    /**
     * position is JSON with optional x, y, width and height, which default to 0, 0 and the screen
     * size. For example, {"x":10,"y":20} on a 1080x1920 screen gives margins 10 and 20 with size
     * 1080x1920.
     */
    public void setPosition(String seqId, final String position) {

        MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFrameLayoutParams == null) {
                    mDisplayMetrics = new DisplayMetrics();
                    if (MSDKPlatform.getActivity() != null) {
                        MSDKPlatform.getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
                        mFrameLayoutParams = new FrameLayout.LayoutParams(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                    }
                }

                // Fails when no activity existed on first use; then nothing changes and a later
                // call tries again.
                if (mFrameLayoutParams == null || mDisplayMetrics == null) {

                    MSDKLog.d("", "embedwebview mFrameLayoutParams initialization failed");
                    return;
                }
                int x = IT.getJsonInt(position, "x", 0);
                int y = IT.getJsonInt(position, "y", 0);
                int width = IT.getJsonInt(position, "width", mDisplayMetrics.widthPixels);
                int height = IT.getJsonInt(position, "height", mDisplayMetrics.heightPixels);

                MSDKLog.d("", "set position : " + x + ", " + y + ", " + width + ", " + height);

                // Start and top gravity make the margins count from the top-left corner of the
                // parent.
                mFrameLayoutParams.gravity = Gravity.START|Gravity.TOP;
                mFrameLayoutParams.leftMargin = x;
                mFrameLayoutParams.topMargin = y;
                mFrameLayoutParams.width  = width;
                mFrameLayoutParams.height  = height;

                // Without a view the values are only stored; openUrl applies them only if no view
                // was open in between.
                if(toolBarWebView != null) {
                    toolBarWebView.setLayoutParams(mFrameLayoutParams);
                }
            }
        });

    }

    /**
     * Only changes an existing view; a later openUrl does not reuse this value.
     */
    public void setVisibility(String seqId, final boolean isVisibility) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.setVisibility(isVisibility);
                }
            }
        });
    }

    //通信类型回调/发送
    private void sendMessageToGame(int what, String parasJsonMsg) {

        MSDKLog.d("", "what = " + what + ", parasJsonMsg = " + parasJsonMsg);
        //分享请求触发
        Intent intent = new Intent(MSDKPlatform.getActivity(), WebViewIPCActivity.class);
        intent.putExtra("ipc_webview_msg_type", what);
        intent.putExtra("ipc_webview_msg", parasJsonMsg);
        intent.putExtra("webview_key_observer_id", mObserverId);
        intent.putExtra("webview_key_seq_id", "");
        MSDKPlatform.getActivity().startActivity(intent);
    }

    /**
     * An empty path does nothing and a path equal to the last applied one is skipped.
     * backgroundImagePath changes only after a bitmap is set, so repeated calls before that each
     * query again.
     */
    private void setWebViewBackground(final String imagePath) {

        MSDKLog.d("", "setWebViewBackground：" + imagePath);
        if (IT.isEmpty(imagePath)) {
            return;
        }

        //与之前设置的背景一样，不再重复设置
        if (imagePath.equals(backgroundImagePath)) {
            return;
        }

        // onResult only logs a failure; onNotify receives a map keyed by image path.
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onResult(MSDKRet msdkRet) {
                MSDKLog.e("", "query bitmap failed");
            }

            @Override
            public void onNotify(HashMap<String, Bitmap> data) {

                if (IT.isEmpty(data)) {
                    MSDKLog.e("", "query bitmap return null, return");
                    return;
                }

                // Null if the map lacks this path; it is passed on as it is.
                final Bitmap bitmap = data.get(imagePath);
                //主线程设置背景
                MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toolBarWebView == null) {
                            return;
                        }
                        toolBarWebView.setWebViewBackground(bitmap);
                        backgroundImagePath = imagePath;
                    }
                });
            }
        }, imagePath);
    }

    /**
     * Serializes the result to JSON and sends it under mObserverId with an empty sequence id; a
     * serialization error is logged and nothing is sent.
     */
    private void webviewCallback(int observer, MSDKWebViewRet observerRet, String seqID){
        try {
            WebViewUtils.callback.embedwebviewCallback(mObserverId, observerRet.toJSONString(), "");
        } catch (JSONException e) {
            MSDKLog.e("", "ret convert to string err: " + e.getMessage());
        }
    }

    //工具栏上事件响应
    class EmbedToolBarListener implements ToolBarWebView.ToolBarListener {

        /**
         * Reports the close to the game, then drops the view, bridge, activity reference and
         * background path. callJS, close and onShareCallback then treat the view as destroyed, and
         * the next openUrl takes a fresh activity reference. mObserverId and mFrameLayoutParams
         * keep their values.
         */
        @Override
        public void onClose() {
            MSDKLog.d("", "event from embed tool bar, onClose");
            MSDKWebViewRet ret = new MSDKWebViewRet();
            ret.msgType = 100;
            ret.retCode = 0;
            ret.retMsg = "close webview";
            ret.methodNameID = 411;
            webviewCallback(mObserverId, ret, "");
            toolBarWebView = null;
            mJsBridge = null;
            if (currentActivity != null) {
                currentActivity.clear();
            }
            currentActivity = null;
            backgroundImagePath = null;
            System.gc();
        }

        /**
         * Returns the bridge's result for the prompt message, or false once the page is closed.
         */
        @Override
        public boolean onJsPrompt(String jsonData) {
            MSDKLog.d("", "event from embed tool bar, onJsPrompt:" + jsonData);
            if (mJsBridge == null) {
                return false;
            }

            return mJsBridge.processJsMessage(jsonData);
        }

        /**
         * Each progress event also carries the URL loaded at that moment.
         */
        @Override
        public void onProgress(int progress) {
            if (toolBarWebView == null) {
                MSDKLog.e("", "event from embed tool bar, but tool bar WebView is closed!");
                return;
            }

            MSDKLog.d("", "event from embed tool bar, onProgress:" + progress);

            MSDKWebViewRet ret = new MSDKWebViewRet();
            ret.msgType = 111;
            ret.embedProgress = progress;
            ret.embedUrl = toolBarWebView.getUrl();
            ret.retCode = 0;
            ret.retMsg = "webview progress";
            ret.methodNameID = 416;
            webviewCallback(mObserverId, ret, "");
        }

        /**
         * Maps the toolbar's channel name to a code, then maps the code to a message type and
         * platform. For example, "Moment" gives 4, then type 102 with "WeChat", while "WeChat"
         * gives 3, then type 103 with "WeChat". An unknown name keeps -1, which leaves the type at
         * 0 and ends in the error log.
         */
        @Override
        public void onShare(String data) {
            MSDKLog.d("", "event from embed tool bar, onShare:" + data);

            if (toolBarWebView == null) {
                MSDKLog.d("", "event from embed tool bar, share failed");
                return;
            }

            int ch = -1;
            switch (data) {
                case "Browser":
                    ch = 0;
                    break;
                case "QQ":
                    ch = 1;
                    break;
                case "Qzone":
                    ch =  2;
                    break;
                case "Moment":
                    ch =  4;
                    break;
                case "WeChat":
                    ch =  3;
                    break;
                case "Facebook":
                    ch =  5;
                    break;
                default:
                    break;
            }

            int what = 0;
            String param = "";
            switch (ch) {
                case 0:
                    // The browser needs no game message, so it opens the URL and returns.
                    ShareManager.shareToBrowser(MSDKPlatform.getActivity(), toolBarWebView.getUrl());
                    return;

                case 1:
                    what = 103;
                    param = "QQ";
                    break;

                case 2:
                    what = 102;
                    param = "QQ";
                    break;

                case 4:
                    what = 102;
                    param = "WeChat";
                    break;

                case 3:
                    what = 103;
                    param = "WeChat";
                    break;

                case 5:
                    what = 102;
                    param = "Facebook";
                    break;
            }

            if (what != 0 && IT.isNonEmpty(param)) {

                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("channel", param);
                    jsonData.put("title", toolBarWebView.getTitle());
                    String url = toolBarWebView.getUrl();
                    if (url != null && url.startsWith("file://")) {
                        MSDKLog.e("", "not allow to share illegal URL begins with \"file://\"");
                        return;
                    }
                    jsonData.put("link", url);
                    jsonData.put("type", 10001);
                    jsonData.put("thumbPath", toolBarWebView.getWebViewImagePath());
                    jsonData.put("isToastShow", true);
                    jsonData.put("from_key", 2);
                    //调用sendMessageToGame
                    sendMessageToGame(what, jsonData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                MSDKLog.d("", "handleShareEvent data error");
            }
        }
    }
}
