/*
 * Drives the wx open SDK entirely through reflection, loading its classes by name, to register an
 * app id and send text, image, web-page and video shares. The constructor must run first: it
 * creates the api object and stores the Activity and FileProvider authority that the shares rely
 * on. Each share builds an SDK media object and wraps it in a WXMediaMessage, adding a 150x150
 * thumbnail decoded from base64 data for image, web-page and video shares. It puts that message in
 * a SendMessageToWX$Req with a transaction id and target scene and passes it to sendReq on api.
 * Image, web-page and video shares each run on a new thread, text runs on the caller's thread, and
 * every exception is only printed.
 */
package com.tencent.vasd.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.tencent.vasd.entities.Share.wx.ShareWXEntity;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ShareWX {
    /**
     * Edge length in pixels of every thumbnail; width and height are both forced to it, so
     * non-square images are stretched.
     */
    private final static int THUMB_SIZE = 150;
    private String APP_ID = "";
    /**
     * FileProvider authority passed to getUriForFile when an image is handed over as a content
     * URI.
     */
    private String auth;

    /**
     * Object returned by createWXAPI; it stays null if registration failed, and every share
     * invokes sendReq on it.
     */
    public Object api;
    /**
     * SDK interface class loaded during registration; the share methods look it up again by name
     * rather than reading this field.
     */
    public Class IWXAPI;

    /**
     * Set only after registration succeeds; the shares use it for the external files directory and
     * the application context.
     */
    private Activity activity;
    /**
     * Registration exceptions are caught and printed inside registerWX, so construction goes on
     * and leaves api null; check api to know whether it worked.
     */
    public ShareWX(final String appid, final Activity activity, String auth) {
        registerWX(appid, activity, auth);
    }

    /**
     * Builds a request id from the type prefix plus the current time in milliseconds, so "img"
     * gives "img" followed by the millis digits; a null type gives the millis alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Asks the installed client, via getWXAppSupportAPI on api, for its supported API level and
     * returns true only when that exceeds the fixed threshold; any reflection or invocation
     * failure, including a null api, returns false.
     */
    private boolean checkVersionValid() {
        boolean isTimelineSupported = false;
        try {
            Class IWXAPI = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
            Method method = IWXAPI.getDeclaredMethod("getWXAppSupportAPI");
            int wxSdkVersion = (Integer) method.invoke(api);
            if (wxSdkVersion > 654314752) {
                isTimelineSupported = true;
            }
            return isTimelineSupported;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Turns an existing file into a content URI under the auth authority and lets the
     * com.tencent.mm package read it; a null or missing file returns null.
     */
    private String getFileUri(final Context ctx, final File file) {
        if (file != null && file.exists()) {
            Uri sharedFileUri = FileProvider.getUriForFile(ctx, auth, file);
            // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, so the receiving package gets
            // read access only.
            ctx.grantUriPermission(
                    "com.tencent.mm",
                    sharedFileUri,
                    1);
            return sharedFileUri.toString();
        }
        return null;
    }

    /**
     * Checked together with checkVersionValid to choose between a raw file path and a content URI.
     */
    public boolean checkAndroidNotBelowN() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);
    }

    private String getSharePath(final Context ctx, final String path) {
        return getFileUri(ctx, new File(path));
    }

    /**
     * Maps "session", "timeline" or "favorite" to the static int constant of that name read from
     * wxClass, which callers pass as the Req class. Any other value gives -1; a null to makes the
     * string switch throw, which is caught, so it also gives -1, as does a missing constant.
     */
    private int getTargetScene(final String to, Class wxClass) {
        ReflectManager mgr = ReflectManager.getInstance();
        int rtn = -1;
        try {
            switch (to) {
                case "session":
                    rtn = mgr.getIntValue(wxClass.getDeclaredField("WXSceneSession"), null);
                    break;
                case "timeline":
                    rtn = mgr.getIntValue(wxClass.getDeclaredField("WXSceneTimeline"), null);
                    break;
                case "favorite":
                    rtn = mgr.getIntValue(wxClass.getDeclaredField("WXSceneFavorite"), null);
                    break;
                default:
                    rtn = -1;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rtn;
    }

    /**
     * Calls registerApp with the same app id after the api is created. activity and auth are
     * stored only after both calls succeed, so on failure they stay null and later shares fail
     * inside their own try blocks.
     */
    private void registerWX(final String appid, final Activity activity, String auth) {
        /**
         * 注册app到wx
         */
        try {
            Class WXAPIFactory = Class.forName("com.tencent.mm.opensdk.openapi.WXAPIFactory");
            Method method = WXAPIFactory.getDeclaredMethod("createWXAPI", Context.class, String.class, boolean.class);
            // createWXAPI is a static factory, hence the null receiver; it gets the application
            // context, the app id and true.
            api = method.invoke(null, activity.getApplicationContext(), appid, true);

            IWXAPI = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI");
            Method registerApp = IWXAPI.getDeclaredMethod("registerApp", String.class);
            registerApp.invoke(api, appid);

            this.activity = activity;
            this.auth = auth;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes entity.imageData to a local file on a background thread and shares it as an image to
     * the scene named by entity.to. The image path given to the SDK is the plain file path unless
     * the device is on Android N or later and checkVersionValid passes, in which case it is a
     * content URI string; the thumbnail is always decoded from the plain file.
     */
    public void imageShare(final ShareWXEntity entity) {
        /**
         * 分享图片到wx
         */
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Base64ToLocalFile writes the data under the app's external files directory
                    // with the name hint H5UIShareTemp, and the path it returns is what the rest
                    // of this method reads.
                    String localFile = Base64ToLocalFile.saveBase64ToLocalFile(entity.imageData, activity.getExternalFilesDir(null), "H5UIShareTemp");

                    String path = localFile;
                    if (checkAndroidNotBelowN() && checkVersionValid()) {
                        // getSharePath returns null when the file does not exist, so the image
                        // path can end up null here.
                        path = getSharePath(activity.getApplicationContext(), localFile);
                    }

                    Class WXImageObject = Class.forName("com.tencent.mm.opensdk.modelmsg.WXImageObject");
                    Object imgObj = WXImageObject.getConstructor().newInstance();
                    Method setImagePath = WXImageObject.getDeclaredMethod("setImagePath", String.class);
                    setImagePath.invoke(imgObj, path);

                    Class WXMediaMessage = Class.forName("com.tencent.mm.opensdk.modelmsg.WXMediaMessage");
                    Object msg = WXMediaMessage.getConstructor().newInstance();
                    Field mediaObjectField = WXMediaMessage.getDeclaredField("mediaObject");
                    mediaObjectField.setAccessible(true);
                    mediaObjectField.set(msg, imgObj);

                    String filePath = localFile;
                    // decodeFile returns null for an unreadable file, which makes
                    // createScaledBitmap throw; the catch below prints it and nothing is sent.
                    Bitmap bmp = BitmapFactory.decodeFile(filePath);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                    // createScaledBitmap can return the source bitmap itself when no scaling is
                    // needed, so the source is recycled only when a new bitmap was made, keeping
                    // the thumbnail usable.
                    if (thumbBmp != bmp) bmp.recycle();
                    Field thumbDataField = WXMediaMessage.getDeclaredField("thumbData");
                    thumbDataField.setAccessible(true);
                    thumbDataField.set(msg, BmpUtils.getInstance().bmpToByteArray(thumbBmp, true));

                    // Loads the outer class before the nested Req type, which is named by its
                    // binary name with $.
                    Class.forName("com.tencent.mm.opensdk.modelmsg.SendMessageToWX");
                    Class Req = Class.forName("com.tencent.mm.opensdk.modelmsg.SendMessageToWX$Req");
                    Object sendMessageToWXReqObj = Req.getConstructor().newInstance();

                    // transaction is declared on Req's superclass, and getDeclaredField does not
                    // search inherited fields, so the lookup must start there.
                    Field transactionField = Req.getSuperclass().getDeclaredField("transaction");
                    transactionField.setAccessible(true);
                    transactionField.set(sendMessageToWXReqObj, buildTransaction("img"));

                    Field mesageField = Req.getDeclaredField("message");
                    mesageField.setAccessible(true);
                    mesageField.set(sendMessageToWXReqObj, msg);

                    Field sceneField = Req.getDeclaredField("scene");
                    sceneField.setAccessible(true);
                    // An unknown or null entity.to puts -1 into the scene.
                    sceneField.set(sendMessageToWXReqObj, getTargetScene(entity.to, Req));

                    // getDeclaredMethod matches exact parameter types, so sendReq is resolved with
                    // Req's superclass, the base request type it declares.
                    Method sendReq = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI").getDeclaredMethod("sendReq", Req.getSuperclass());
                    sendReq.setAccessible(true);
                    sendReq.invoke(api, sendMessageToWXReqObj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Each call starts its own thread; nothing orders or joins concurrent shares.
        new Thread(runnable).start();
    }

    /**
     * Same pipeline as imageShare, but shares entity.url as a web page titled and described from
     * the entity, and the base64 data is only the thumbnail.
     */
    public void shareWebPage(final ShareWXEntity entity) {
        /**
         * 分享网页到wx
         */
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String filePath = Base64ToLocalFile.saveBase64ToLocalFile(entity.thumbImageData, activity.getExternalFilesDir(null), "H5UIShareTemp");
                    if (checkAndroidNotBelowN() && checkVersionValid()) {
                        getSharePath(activity.getApplicationContext(), filePath);
                    }

                    Class WXWebpageObject = Class.forName("com.tencent.mm.opensdk.modelmsg.WXWebpageObject");
                    Object webpage = WXWebpageObject.getConstructor().newInstance();
                    Field webpageUrl = WXWebpageObject.getDeclaredField("webpageUrl");
                    webpageUrl.setAccessible(true);
                    webpageUrl.set(webpage, entity.url);

                    Class WXMediaMessage = Class.forName("com.tencent.mm.opensdk.modelmsg.WXMediaMessage");
                    Class IMediaObject = Class.forName("com.tencent.mm.opensdk.modelmsg.WXMediaMessage$IMediaObject");
                    // The message is built through the constructor taking an IMediaObject, which
                    // attaches the web-page object instead of setting mediaObject by hand.
                    Object msg = WXMediaMessage.getConstructor(IMediaObject).newInstance(webpage);

                    Field title = WXMediaMessage.getDeclaredField("title");
                    title.setAccessible(true);
                    title.set(msg, entity.title);

                    Field description = WXMediaMessage.getDeclaredField("description");
                    description.setAccessible(true);
                    description.set(msg, entity.description);

                    String localFile = filePath;
                    Bitmap bmp = BitmapFactory.decodeFile(localFile);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                    if (thumbBmp != bmp) bmp.recycle();

                    Field thumbData = WXMediaMessage.getDeclaredField("thumbData");
                    thumbData.setAccessible(true);
                    thumbData.set(msg, BmpUtils.getInstance().bmpToByteArray(thumbBmp, true));

                    Class.forName("com.tencent.mm.opensdk.modelmsg.SendMessageToWX");
                    Class Req = Class.forName("com.tencent.mm.opensdk.modelmsg.SendMessageToWX$Req");
                    Object mReq = Req.getConstructor().newInstance();

                    Field transactionField = Req.getSuperclass().getDeclaredField("transaction");
                    transactionField.setAccessible(true);
                    transactionField.set(mReq, buildTransaction("webpage"));

                    Field mesageField = Req.getDeclaredField("message");
                    mesageField.setAccessible(true);
                    mesageField.set(mReq, msg);

                    Field sceneField = Req.getDeclaredField("scene");
                    sceneField.setAccessible(true);
                    sceneField.set(mReq, getTargetScene(entity.to, Req));

                    Method sendReq = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI").getDeclaredMethod("sendReq", Req.getSuperclass());
                    sendReq.setAccessible(true);
                    sendReq.invoke(api, mReq);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Shares text synchronously on the caller's thread; the text fills both the text object and
     * the message description, and no thumbnail is attached.
     */
    public void textShare(final String to, final String text) {
        /**
         * 分享文字到wx
         */
        try {
            Class WXTextObject = Class.forName("com.tencent.mm.opensdk.modelmsg.WXTextObject");
            Object textObj = WXTextObject.getConstructor().newInstance();
            Field textField = WXTextObject.getDeclaredField("text");
            textField.setAccessible(true);
            textField.set(textObj, text);

            Class WXMediaMessage = Class.forName("com.tencent.mm.opensdk.modelmsg.WXMediaMessage");
            Object msg = WXMediaMessage.getConstructor().newInstance();
            Field mediaObjectField = WXMediaMessage.getDeclaredField("mediaObject");
            mediaObjectField.setAccessible(true);
            mediaObjectField.set(msg, textObj);

            Field descriptionField = WXMediaMessage.getDeclaredField("description");
            descriptionField.setAccessible(true);
            descriptionField.set(msg, text);

            Class.forName("com.tencent.mm.opensdk.modelmsg.SendMessageToWX");
            Class Req = Class.forName("com.tencent.mm.opensdk.modelmsg.SendMessageToWX$Req");
            Object sendMessageToWXReqObj = Req.getConstructor().newInstance();

            Field transactionField = Req.getSuperclass().getDeclaredField("transaction");
            transactionField.setAccessible(true);
            transactionField.set(sendMessageToWXReqObj, buildTransaction("text"));

            Field mesageField = Req.getDeclaredField("message");
            mesageField.setAccessible(true);
            mesageField.set(sendMessageToWXReqObj, msg);

            Field sceneField = Req.getDeclaredField("scene");
            sceneField.setAccessible(true);

            sceneField.set(sendMessageToWXReqObj, getTargetScene(to, Req));

            Method sendReq = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI").getDeclaredMethod("sendReq", Req.getSuperclass());
            sendReq.setAccessible(true);
            // A null api is only logged; invoking sendReq on it then throws, and the catch below
            // prints that.
            if (api == null) {
                Log.e("shareshare", "api null");
            }
            if (sendMessageToWXReqObj == null) {
                Log.e("shareshare", "sendMessageToWXReqObj null");
            }
            sendReq.invoke(api, sendMessageToWXReqObj);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pipeline as shareWebPage with a video object whose videoUrl is entity.url; the local
     * file serves only as the thumbnail, and no content URI step is made.
     */
    public void videoShare(final ShareWXEntity entity) {
        /**
         * 分享视频到wx
         */
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String filePath = Base64ToLocalFile.saveBase64ToLocalFile(entity.thumbImageData, activity.getExternalFilesDir(null), "H5UIShareTemp");
                    Class WXVideoObject = Class.forName("com.tencent.mm.opensdk.modelmsg.WXVideoObject");
                    Object video = WXVideoObject.getConstructor().newInstance();
                    Field videoUrl = WXVideoObject.getDeclaredField("videoUrl");
                    videoUrl.setAccessible(true);
                    videoUrl.set(video, entity.url);

                    Class WXMediaMessage = Class.forName("com.tencent.mm.opensdk.modelmsg.WXMediaMessage");
                    Class IMediaObject = Class.forName("com.tencent.mm.opensdk.modelmsg.WXMediaMessage$IMediaObject");
                    Object msg = WXMediaMessage.getConstructor(IMediaObject).newInstance(video);

                    Field title = WXMediaMessage.getDeclaredField("title");
                    title.setAccessible(true);
                    title.set(msg, entity.title);

                    Field description = WXMediaMessage.getDeclaredField("description");
                    description.setAccessible(true);
                    description.set(msg, entity.description);

                    Bitmap bmp = BitmapFactory.decodeFile(filePath);
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                    if (thumbBmp != bmp) bmp.recycle();
                    Field thumbDataField = WXMediaMessage.getDeclaredField("thumbData");
                    thumbDataField.setAccessible(true);
                    thumbDataField.set(msg, BmpUtils.getInstance().bmpToByteArray(thumbBmp, true));

                    Class.forName("com.tencent.mm.opensdk.modelmsg.SendMessageToWX");
                    Class Req = Class.forName("com.tencent.mm.opensdk.modelmsg.SendMessageToWX$Req");
                    Object mReq = Req.getConstructor().newInstance();

                    Field transactionField = Req.getSuperclass().getDeclaredField("transaction");
                    transactionField.setAccessible(true);
                    transactionField.set(mReq, buildTransaction("video"));

                    Field mesageField = Req.getDeclaredField("message");
                    mesageField.setAccessible(true);
                    mesageField.set(mReq, msg);

                    Field sceneField = Req.getDeclaredField("scene");
                    sceneField.setAccessible(true);
                    sceneField.set(mReq, getTargetScene(entity.to, Req));

                    Method sendReq = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPI").getDeclaredMethod("sendReq", Req.getSuperclass());
                    sendReq.setAccessible(true);
                    sendReq.invoke(api, mReq);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        new Thread(runnable).start();
    }

}
