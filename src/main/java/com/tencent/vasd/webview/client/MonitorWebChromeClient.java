/*
 * Connects a WebView page to the native app. JavaScript alerts are confirmed without a dialog, and
 * prompt() calls act as a command channel. A prompt whose message starts with "$H5UICall" is
 * matched by substring to a native action: get language, close panel, share, open URL, or read or
 * write the clipboard. defaultValue carries the JSON or text argument, and the confirmed string
 * becomes the JavaScript return value. Other prompts are forwarded through EventManager, file
 * chooser requests are passed to SelectActivity through static Scene fields, and title arrival is
 * logged as a timing.
 */
package com.tencent.vasd.webview.client;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.gson.Gson;

import com.tencent.vasd.config.OpenURLConfig;
import com.tencent.vasd.config.ShareConfig;
import com.tencent.vasd.constants.ConstantEnum;
import com.tencent.vasd.entities.JSPromptEventEntity;
import com.tencent.vasd.h5ui.Scene;
import com.tencent.vasd.h5ui.SceneManager;
import com.tencent.vasd.h5ui.SelectActivity;
import com.tencent.vasd.utils.Observer.EventManager;

/**
 * H5监听类
 */
public class MonitorWebChromeClient extends WebChromeClient {
    /**
     * Key into SceneManager's sceneMap and the ID sent with every event, so each client serves one
     * scene.
     */
    private int mSceneID;

    /**
     * Set when the client is constructed, so the time logged in onReceivedTitle also counts any
     * delay before the page starts loading.
     */
    private long startTime = SystemClock.uptimeMillis();

    /**
     * Keeps clients from being created without a scene ID.
     */
    private MonitorWebChromeClient(){
    }

    public MonitorWebChromeClient(int SceneID){
        mSceneID = SceneID;
    }


    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

        System.out.println("onJsAlert url="+url+", message="+message+",defaultValue="+result.toString());
        // Confirming and returning true marks the alert as handled, so WebView shows no dialog and
        // the page's alert() returns at once.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
    {
        System.out.println("onJsPrompt url="+url+", message="+message+",defaultValue="+defaultValue);
        if(message.startsWith("$H5UICall")){
            // Checked before the scene lookup, because the language reply needs no activity.
            if (message.contains("$H5UICall.getLanguage")) {
                result.confirm(Scene.SetWebViewLanguage(view));
                return true;
            }
            // Defaults to the game activity and switches to the scene's own WebView activity when
            // the scene runs separately, so the share and URL intents start from that activity.
            Activity activity = Scene.getGameActivity();
            Scene scene = SceneManager.getInstance().sceneMap.get(mSceneID);
            if(scene != null){
                if(scene.useSeparateActivity && scene.webViewActivity != null){
                    activity = scene.webViewActivity;
                }
            }
            // Matching uses contains and runs in this order, so a message that names several
            // commands takes the first branch that matches.
            if (message.contains("$H5UICall.closeWebView")){

                EventManager.getInstance().notifyEvent(ConstantEnum.EventType.CLOSEPANEL, mSceneID);
                result.confirm(defaultValue);
                return true;
            }else if(message.contains("$H5UICall.share")) {
                // 分享功能
                try {
                    Gson gs= new Gson();
                    ShareConfig config= gs.fromJson(defaultValue, ShareConfig.class);
                    Intent intent=new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    // Content fills both subject and text, and a non-empty link then overwrites
                    // EXTRA_TEXT. For example, content "Hi" with link "x" sends subject "Hi" and
                    // text "x".
                    if (config.getContent() !=  null && !"".equals(config.getContent())){
                        intent.putExtra(Intent.EXTRA_SUBJECT, config.getContent());
                        intent.putExtra(Intent.EXTRA_TEXT, config.getContent());
                    }
                    if (config.getLink() !=  null && !"".equals(config.getLink())){
                        intent.putExtra(Intent.EXTRA_TEXT, config.getLink());
                    }
                    if (config.getImage() !=  null && !"".equals(config.getImage())){
                        Uri imageUri = Uri.parse(config.getImage());
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        intent.setType("image/*");
                    }
                    // The result is confirmed before the chooser launches, so the page's prompt
                    // has already returned even if startActivity then throws.
                    result.confirm(defaultValue);
                    activity.startActivity(Intent.createChooser(intent, "Share to"));
                    return true;
                }catch (Exception e){
                    System.out.println("$H5UICall.share error: " + e.getLocalizedMessage());
                }
            }else if(message.contains("$H5UICall.openURL")) {
                // 打开系统自带浏览器打开url
                try {
                    Gson gs = new Gson();
                    OpenURLConfig config = gs.fromJson(defaultValue, OpenURLConfig.class);
                    Uri uri = Uri.parse(config.getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(intent);
                    result.confirm(defaultValue);
                    return true;
                }catch (Exception e){
                    System.out.println("$H5UICall.openURL error: " + e.getLocalizedMessage());
                }
            }else if(message.contains("$H5UICall.getPasteboard")) {
                // 读取剪贴板内容, only for a page on the host of the scene's own index page
                try {
                    ClipboardManager cm = (ClipboardManager) Scene.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Clipboard text is returned only when the calling page's host equals the host
                    // of the scene's configured index URL. Otherwise, or when the clip has no
                    // text, defaultValue is echoed back.
                    String host = Uri.parse(url).getHost();
                    if (cm.hasPrimaryClip() && host != null && host.equals(Uri.parse(scene.config.data.configure.index).getHost())){
                        ClipData clip = cm.getPrimaryClip();
                        CharSequence text = null;
                        if (clip != null && clip.getItemCount() > 0) {
                            // Only the first clip item is read.
                            text = clip.getItemAt(0).getText();
                        }
                        result.confirm(text != null ? text.toString() : defaultValue);
                    }else {
                        result.confirm(defaultValue);
                    }
                    return true;
                }catch (Exception e){
                    System.out.println("$H5UICall.getPasteboard error: " + e.getLocalizedMessage());
                }
            }else if(message.contains("$H5UICall.copy")) {
                // 复制到剪贴板
                try {
                    ClipboardManager cm = (ClipboardManager) Scene.getGameActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText(null, defaultValue);
                    cm.setPrimaryClip(clipData);

                    // Reports "true" for non-empty text and "false" for an empty string, which is
                    // still written to the clipboard.
                    String result_ = defaultValue.length() > 0?"true":"false";

                    result.confirm(result_);
                    return true;
                }catch (Exception e){
                    System.out.println("$H5UICall.getPasteboard error: " + e.getLocalizedMessage());
                }
            }
        }else {
            // The event carries the scene ID, message and defaultValue, and the page gets its
            // defaultValue back no matter what listeners do.
            EventManager.getInstance().notifyEvent(ConstantEnum.EventType.JSPROMPT, new JSPromptEventEntity(mSceneID, message, defaultValue));
            result.confirm(defaultValue);//执行js返回值
            return true;
        }
        // Reached when a $H5UICall message matches no branch or its branch threw, leaving the
        // prompt to WebView's default handling.
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        long end = SystemClock.uptimeMillis();
        // Runs on every title received, so one load can log more than once.
        Log.d("FastWebView", "white screen time: " + (end - startTime));
    }

    private final static int FILECHOOSER_RESULTCODE = 101;
    private final static int REQUEST_SELECT_FILE = 100;
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Static fields hold a single pending request, so a new chooser call overwrites any
        // earlier callback. Returning true means the callback must be invoked later, here by
        // SelectActivity, before WebView can open another chooser.
        Scene.uploadMessage = filePathCallback;
        Scene.uploadIntent = fileChooserParams.createIntent();
        SceneManager.getInstance().getCurActivity(mSceneID).startActivity(new Intent(SceneManager.getInstance().getCurActivity(mSceneID), SelectActivity.class));
        return true;
    }
}
