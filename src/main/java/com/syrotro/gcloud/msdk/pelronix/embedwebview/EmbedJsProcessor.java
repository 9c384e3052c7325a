/*
 * Dispatches JSON messages that page script sends from an embedded toolbar web view, and pushes
 * calls back into that page. processJsMessage checks the string, picks the method name, and routes
 * it to one of three places: the web view itself, EmbedWebViewManager's singleton, or
 * WebViewIPCActivity for sharing. Every reply to the page goes through sendToJs. It turns a
 * function name and an argument into a javascript: URL that is loaded into the same
 * ToolBarWebView. onResume and onStop reuse that path to tell the page about foreground and
 * background changes.
 */
package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.pelronix.webview.ShareManager;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewIPCActivity;
import com.syrotro.gcloud.msdk.tools.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 针对WebView内嵌模式的js来源消息处理类
 */
public class EmbedJsProcessor {

    /**
     * The view passed to the constructor receives every reply and navigation call, and sendToJs
     * does nothing while it is null.
     */
    private ToolBarWebView mToolBarWebView;

    /**
     * 最大允许通过jsbridge传入的数据，避免应用卡爆
     */
    private static final int MAX_JS_MSG_SIZE = 3 * 1024 * 1024;


    /**
     * MSDK控制函数表示方法
     */
    private static final String TAG_JS_METHOD = "ITOPMethod";

    /**
     * MSDK控制函数备用表示方法
     */
    private static final String TAG_JS_METHOD_MSDK = "MsdkMethod";

    /**
     * JS函数调用入口名字
     */
    private static final String JS_FUNCNAME = "msdkCall";


    /**
     * JS参数回传Key值
     */
    private static final String JS_PARAMKEY = "ParamKey";

    /**
     * JS回调参数回调值
     */
    private static final String JS_CALLBACK = "Callback";

    /**
     * JS调用MSDK分享WebPage函数表示方法
     */
    private static final String JS_METHOD_WEBVIEW_SHARE = "shareWebView";


    /**
     * JS调用MSDK分享文本函数表示方法
     */
    private static final String JS_METHOD_WEBVIEW_SEND = "sendMsgWebView";

    /**
     * JS切换全屏方法
     */
    private static final String JS_METHOD_WEBVIEW_SCREEN = "setFullScreen";


    /**
     * JS切换内置浏览器方法
     */
    private static final String JS_METHOD_WEBVIEW_MSDK_BROWSER = "OpenUrlInMSDKBrowser";


    /**
     * JS实名通知方法
     */
    private static final String JS_METHOD_WEBVIEW_MSDK_NAME_AUTH = "OnWebRealNameAuthNotify";

    /**
     * JS提供给SDK横竖屏回调方法
     */
    private static final String JS_METHOD_WEBVIEW_SCREEN_ORIENTATION = "setScreenOrientation";

    /**
     * JS设置WebView位置方法
     */
    private static final String JS_METHOD_WEBVIEW_SETPOSITION = "setPosition";


    /**
     * JS回传给native层数据方法
     */
    private static final String JS_METHOD_WEBVIEW_NATIVE = "jsCallNative";

    /**
     * JS回跳后退方法
     */
    private static final String JS_METHOD_WEBVIEW_GOBACK = "goBack";

    /**
     * JS 回调前进方法
     */
    private static final String JS_METHOD_WEBVIEW_GOFORWARD = "goForward";

    /**
     * JS回跳Js询问网络情况
     */
    private static final String JS_METHOD_WEBVIEW_GETNETWORKTYPE = "getNetworkType";

    /**
     * JS回调关闭WebView方法
     */
    private static final String JS_METHOD_WEBVIEW_CLOSE = "closeWebView";


    /**
     * 关闭WebView消息
     */
    protected static final int MSG_JS_OPT_WEBVIEW_CLOSE = 100;


    /**
     * WebView向native传入消息
     */
    protected static final int MSG_JS_OPT_WEBVIEW_NATIVE = 101;

    /**
     * WebView分享比如WebPage形式
     */
    protected static final int MSG_JS_OPT_WEBVIEW_SHARE = 102;


    /**
     * WebView分享网址形式
     */
    protected static final int MSG_JS_OPT_WEBVIEW_SEND = 103;


    /**
     * WebView全屏切换
     */
    protected static final int MSG_JS_OPT_WEBVIEW_FULLSCREEN = 104;

    /**
     * WebView切换内置浏览器
     */
    protected static final int MSG_JS_OPT_WEBVIEW_BROWSER = 105;


    /**
     * 第三方web页面返回实名认证通知给游戏
     */
    protected static final int MSG_JS_OPT_WEBVIEW_REAL_NAME_NOTIFY = 106;


    /**
     * 第三方web页面返回对游戏里旋转
     */
    protected static final int MSG_JS_OPT_WEBVIEW_SCREEN_ORIENTATION = 107;


    /**
     * 第三方Web页面请求后退
     */
    protected static final int MSG_JS_OPT_WEBVIEW_GOBACK = 108;


    /**
     * JS 回调前进方法
     */
    protected static final int MSG_JS_OPT_WEBVIEW_GOFORWARD = 109;
    /**
     * 第三方Web页面询问本地网络情况
     */
    protected static final int MSG_JS_OPT_WEBVIEW_GETNETWORKTYPE = 110;

    /**
     * 第三方Web页面控制MSDKBrowser 进度条显示的消息
     */
    protected static final int MSG_JS_OPT_EMBED_WEBVIEW_PROGRESS = 111;


    /**
     * The view is kept for the processor's lifetime and nothing here replaces it, so all
     * dispatches and replies target the same view.
     */
    EmbedJsProcessor(ToolBarWebView miniWebView) {
        mToolBarWebView = miniWebView;
    }


    /**
     * 处理js向native发送的消息
     *
     * @param jsonMsgString 消息内容
     * @return 返回true表示处理成功，其它表示失败
     */
    public boolean processJsMessage(String jsonMsgString) {

        // Empty input is rejected before any JSON parsing. Callers get false only here, for an
        // oversized message, or for a missing method name.
        if (IT.isEmpty(jsonMsgString)) {
            MSDKLog.d("", "jsonMessage is empty");
            return false;
        }

        //判断js消息体大小
        if (jsonMsgString.length() > MAX_JS_MSG_SIZE) {
            // The limit counts chars, not bytes: 3 * 1024 * 1024 = 3145728 chars, and the log
            // prints it divided by 1024 * 1024, which is 3M.
            MSDKLog.d("", "js content size should < " + MAX_JS_MSG_SIZE / (1024 * 1024) + "M");
            return false;
        }
        MSDKLog.d("", "jsonMessage = " + jsonMsgString);
        //转换成消息体
        String methodName = IT.getJsonString(jsonMsgString, TAG_JS_METHOD, "");
        // The ITOPMethod key wins, and MsdkMethod is read only when the first lookup gives an
        // empty string, so a message carrying both keys uses ITOPMethod.
        if (IT.isEmpty(methodName)) {
            methodName = IT.getJsonString(jsonMsgString,TAG_JS_METHOD_MSDK,"");
        }

        // When neither key gives a method name, the message is ignored and false is returned.
        if (IT.isEmpty(methodName)) {
            return false;
        }
        // ParamKey and Callback default to empty, and an empty Callback later makes sendToJs log
        // and return without calling the page.
        String paramKey = IT.getJsonString(jsonMsgString, JS_PARAMKEY, "");
        String callback = IT.getJsonString(jsonMsgString, JS_CALLBACK, "");

        // Method names match case-insensitively, so closewebview and CLOSEWEBVIEW both reach
        // closeWebview.
        if (JS_METHOD_WEBVIEW_CLOSE.equalsIgnoreCase(methodName)) {
            closeWebview(paramKey, callback);

        } else if (JS_METHOD_WEBVIEW_SHARE.equalsIgnoreCase(methodName)) {
            try {
                // The whole message is parsed again so that from_key = 1 can be added beside the
                // original fields before it goes to the share activity.
                JSONObject object = new JSONObject(jsonMsgString);
                object.put("from_key", 1);
                processWebViewShare(MSG_JS_OPT_WEBVIEW_SHARE, object.toString());
            } catch (JSONException e) {
                // A parse failure only prints the stack trace, and the method still returns true.
                e.printStackTrace();
            }

        } else if (JS_METHOD_WEBVIEW_SEND.equalsIgnoreCase(methodName)) {
            try {
                JSONObject object = new JSONObject(jsonMsgString);
                object.put("from_key", 1);
                // This branch matches the share branch except that the intent carries
                // MSG_JS_OPT_WEBVIEW_SEND (103) instead of MSG_JS_OPT_WEBVIEW_SHARE (102).
                processWebViewShare(MSG_JS_OPT_WEBVIEW_SEND, object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else if (JS_METHOD_WEBVIEW_NATIVE.equalsIgnoreCase(methodName)) {
            //给native层发消息
            EmbedWebViewManager.getInstance().sendJsToGame(jsonMsgString);
        } else if (JS_METHOD_WEBVIEW_GOBACK.equalsIgnoreCase(methodName)) {
            // goBack and goForward go straight to the toolbar view and send no reply to the page.
            mToolBarWebView.goBack();

        } else if (JS_METHOD_WEBVIEW_GOFORWARD.equalsIgnoreCase(methodName)) {
            mToolBarWebView.goForward();

        } else if (JS_METHOD_WEBVIEW_GETNETWORKTYPE.equalsIgnoreCase(methodName)) {
            GetNetworkType(paramKey, callback);

        } else if (JS_METHOD_WEBVIEW_SCREEN.equalsIgnoreCase(methodName)) {
            // isFullScreen is inverted: true disables the toolbar, and a missing or false value
            // enables it.
            mToolBarWebView.setToolBarEnable(!IT.getJsonBoolean(jsonMsgString, "isFullScreen", false));

        } else if (JS_METHOD_WEBVIEW_SETPOSITION.equalsIgnoreCase(methodName)) {
            // The full raw JSON string is passed on with an empty first argument.
            EmbedWebViewManager.getInstance().setPosition("", jsonMsgString);
        } else {
            // Unknown methods are only logged, and control still reaches return true.
            MSDKLog.e("", "can not find cmd");
        }

        return true;
    }


    /**
     * 关闭WebView
     */
    private void closeWebview(String callid, String callback) {
        // The page's callback runs first with an empty argument and the view is closed after, so
        // the call is issued while the view is still open.
        MSDKLog.d("", "Close embed WebView from js");
        sendToJs(callback, "");
        // Closing goes through EmbedWebViewManager's singleton rather than through the view held
        // here.
        EmbedWebViewManager.getInstance().close();
    }


    private void onJniNotify(boolean result, final MSDKWebViewRet msdkWebViewRet) {
        if (result) {

            final Activity activity = MSDKPlatform.getActivity();

            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareManager.showToast(activity.getApplicationContext(), msdkWebViewRet.retCode);
                    }
                });
            } else {
                MSDKLog.e("", "MSDKPlatform.getActivity() return null");
            }
        } else {
            MSDKLog.d("", "WebViewIPCActivity onJniResult:" + msdkWebViewRet.toString());
            //SDK内回调上去
            msdkWebViewRet.methodNameID = 414;
            WebViewUtils.callback.embedwebviewCallback(401, msdkWebViewRet.toString(), "");
        }
    }


    /**
     * 通过Json传入数据作为图片
     *
     * @return 保存后的图片路径，失败时为空字符串
     */
    private String getJsImgDataPath(String srcData) {
        String filePath = "";
        if (TextUtils.isEmpty(srcData)) {
            MSDKLog.e("", "data is empty");
            return filePath;
        }

        MSDKLog.d("", "imgData length is " + srcData.length());
        FileUtils fileUtil = new FileUtils();
        String dir = fileUtil.filePathForMSDK(false);
        File file = new File(dir, "msdk_webview");
        MSDKLog.e("", "file:" + file.getAbsolutePath());
        if (file.exists() && file.isDirectory()) {
            if (!fileUtil.deleteDir(file)) {
                MSDKLog.e("", "create sdcard file error");
                return filePath;
            }
        }

        file.mkdirs();
        String filename = "";
        if (srcData.indexOf("image/png") != -1) {
            filename = "thumb" + System.currentTimeMillis() + ".png";
        } else if (srcData.indexOf("image/jpeg") != -1) {
            filename = "thumb" + System.currentTimeMillis() + ".jpg";
        } else {
            filename = "thumb" + System.currentTimeMillis() + ".jpg";
        }
        file = new File(file, filename);
        MSDKLog.d("", "file name:" + file.getAbsolutePath());
        if (file.exists()) {
            file.delete();

        }
        FileOutputStream fos = null;
        try {
            file.createNewFile();
            fos = new FileOutputStream(file);


            int start = srcData.indexOf("base64,");
            if (start != -1) {
                fos.write(Base64.decode(srcData.substring(start + "base64,".length()), Base64.DEFAULT));
            } else {
                fos.write(Base64.decode(srcData, Base64.DEFAULT));
            }

            filePath = file.getAbsolutePath();
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                MSDKLog.e("", e.getMessage());
            }
        }
        return filePath;
    }


    /**
     * webview分享实现
     *
     * @param what         消息类型
     * @param parasJsonMsg 消息内容
     */
    private void processWebViewShare(int what, String parasJsonMsg) {
        MSDKLog.d("", "what = " + what + ", parasJsonMsg = " + parasJsonMsg);

        // The method code and the JSON travel as intent extras, with an empty seq id and the
        // observer id taken from EmbedWebViewManager. MSDKPlatform.getActivity() is used both as
        // the intent context and to start the activity, so it must not be null here.
        Intent sendmsg = new Intent(MSDKPlatform.getActivity(), WebViewIPCActivity.class);
        sendmsg.putExtra("ipc_webview_msg_type", what);
        sendmsg.putExtra("ipc_webview_msg", parasJsonMsg);
        sendmsg.putExtra("webview_key_observer_id", EmbedWebViewManager.getInstance().getObserverId());
        sendmsg.putExtra("webview_key_seq_id", "");
        MSDKPlatform.getActivity().startActivity(sendmsg);
    }


    private void GetNetworkType(String callid, String callback) {

        // The network type is turned into a string by concatenation and passed as the single
        // argument to the page's callback.
        sendToJs(callback, "" + EmbedWebViewNetwork.getNetworkType(MSDKPlatform.getActivity()));
    }


    /**
     * SDK处理应用切换前台的逻辑
     */
    public void onResume() {
        // Calls the page function OnEnterForeground with an empty argument, and onStop does the
        // same with OnEnterBackground.
        sendToJs("OnEnterForeground", "");
    }


    /**
     * SDK处理应用切换后台的逻辑
     */
    public void onStop() {
        sendToJs("OnEnterBackground", "");
    }


    /**
     * 发送消息给JS，默认调用msdkCall函数
     *
     * @param msg 消息内容
     */
    public void sendToJs(String msg) {
        // For example, sendToJs("ok") loads javascript:msdkCall('ok').
        sendToJs(JS_FUNCNAME, msg);
    }


    /**
     * 向js发送消息
     *
     * @param funcName js函数名
     * @param msg      消息内容
     */
    public void sendToJs(String funcName, String msg) {

        // Both guards return before anything is loaded, so a missing view or function name
        // produces no page call.
        if (mToolBarWebView == null) {
            return;
        }
        if (TextUtils.isEmpty(funcName)) {
            MSDKLog.d("", "sendToJs funcName is empty");
            return;
        }


        // msg goes inside a single-quoted JS string: escape what would end or break it
        String escaped = msg == null ? "" : msg.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        // For example, funcName cb with msg it's gives javascript:cb('it\'s'), and a null msg
        // gives javascript:cb('').
        String data = String.format("javascript:%s('%s')", funcName, escaped);
        MSDKLog.d("", data);
        // Loading the javascript: URL runs the call in the page that the view is showing.
        mToolBarWebView.loadUrl(data);
    }

}
