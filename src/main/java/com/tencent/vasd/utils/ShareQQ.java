/*
 * Drives a share SDK entirely through reflection, so the SDK classes are found by name at run
 * time. The constructor creates the SDK instance once and keeps it in clz and tencent, which every
 * share call then uses. imageShare and newsShare build a Bundle of SDK keys and pick the target
 * from entity.to, which is "qq" or "qzone". When base64 image data is given, the image is first
 * saved to a file on a background thread, and the SDK share method is then posted to the main
 * looper. All calls share one listener proxy that forwards SDK results to
 * UiListenerInvocationHandler with a callback name and sceneID.
 */
package com.tencent.vasd.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.vasd.entities.Share.qq.ShareQQEntity;
import com.tencent.vasd.entities.Share.qq.UiListenerInvocationHandler;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

public class ShareQQ {
    /**
     * Passed to the SDK's createInstance during init, so changing these after construction has no
     * effect on the existing instance.
     */
    public String appid,fileProviderAuthorities;
    /**
     * The SDK entry class, loaded in init. Share methods call getMethod on it, so it is null if
     * init failed.
     */
    private Class clz;
    private Activity activity;
    /**
     * The SDK instance returned by createInstance; every share call is invoked on it.
     */
    private Object tencent;
    /**
     * Passed to each listener proxy so results can be tied to the scene.
     */
    private int sceneID;
    /**
     * Built lazily by the first share call and reused afterwards, so its callback name and scene
     * ID are the ones from the call that created it.
     */
    public Object shareQQListener;
    /**
     * Construction calls init at once, so the activity must already be usable here, since its
     * application context is read.
     */
    public ShareQQ(String appid1,String fileProviderAuthorities1,Activity activity1,int sceneID1){
        appid = appid1;
        fileProviderAuthorities = fileProviderAuthorities1;
        activity = activity1;
        sceneID = sceneID1;
        init();
    }
    private void init(){
        try {
            // Both SDK methods here are static, which is why they are invoked with a null
            // receiver.
            clz = Class.forName("com.tencent.tauth.Tencent");
            Method createInstance = clz.getDeclaredMethod("createInstance",String.class,Context.class,String.class);
            tencent = createInstance.invoke(null,appid,activity.getApplicationContext(),fileProviderAuthorities);
            // Sets the SDK's permission flag to true before any share call is made.
            Method setPermission = clz.getDeclaredMethod("setIsPermissionGranted",boolean.class);
            setPermission.invoke(null,true);
        }catch (Exception e){
            // Errors are only logged, so the object can exist with null clz and tencent. Later
            // share calls then fail inside their own catch blocks.
            LogUtils.e(e.getMessage());
        }
    }
    public Class getClz(){
        return clz;
    }
    public Object getTencent(){
        return tencent;
    }
    /**
     * Sends only when imageData is non-empty. Otherwise no Bundle is sent and no callback fires.
     * If entity.to is null, the equals call throws, and the outer catch logs it.
     */
    public void imageShare(ShareQQEntity entity,String callbackFun){
        try {
            if(entity.to.equals("qq")){
                Class shareClz = Class.forName("com.tencent.connect.share.QQShare");
                Bundle paramsCustom = new Bundle();
                ReflectManager reflectManager = ReflectManager.getInstance();
                // Key names and type codes are read from the SDK's declared fields through
                // ReflectManager rather than written as literals here.
                paramsCustom.putInt(reflectManager.getStringValue(shareClz.getDeclaredField("SHARE_TO_QQ_KEY_TYPE"),null), reflectManager.getIntValue(shareClz.getDeclaredField("SHARE_TO_QQ_TYPE_IMAGE"),null));
                if(entity.imageData != null && entity.imageData.length() > 0){
                    // Decoding and writing the image runs off the calling thread, so imageShare
                    // returns before the share happens.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Saves the decoded image under the app's external files directory
                                // with the "H5UIShareTemp" name; picPath is the local path the SDK
                                // is given.
                                String picPath = Base64ToLocalFile.saveBase64ToLocalFile(entity.imageData, activity.getExternalFilesDir((String)null), "H5UIShareTemp");
                                // The SDK call is posted to the main looper so that it runs on the
                                // UI thread even though the file was written on a worker thread.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            paramsCustom.putString(reflectManager.getStringValue(shareClz.getDeclaredField("SHARE_TO_QQ_IMAGE_LOCAL_URL"),null), picPath);
                                            Class listenerClass = Class.forName("com.tencent.tauth.IUiListener");
                                            // Looks up shareToQQ(Activity, Bundle, IUiListener) on
                                            // the SDK class, with the listener interface loaded by
                                            // name.
                                            Method shareMethod = clz.getMethod("shareToQQ", Activity.class, Bundle.class,listenerClass);
                                            if(shareQQListener == null){
                                                // A dynamic proxy implements the SDK listener
                                                // interface without compiling against it, and every
                                                // listener method is routed to
                                                // UiListenerInvocationHandler.
                                                shareQQListener = listenerClass.cast(Proxy.newProxyInstance(
                                                        listenerClass.getClassLoader(),
                                                        new Class<?>[]{listenerClass},
                                                        new UiListenerInvocationHandler(callbackFun,sceneID)
                                                ));
                                            }
                                            shareMethod.invoke(tencent,activity,paramsCustom,shareQQListener);
                                        }catch (Exception e3){
                                            // Failures here are printed only; the caller is not
                                            // told and no callback is made.
                                            e3.printStackTrace();
                                        }
                                    }
                                });
                            }catch (Throwable e2){

                                // Failures while saving the file are printed and stop the share
                                // before anything is posted.
                                e2.printStackTrace();
                            }
                        }
                    }).start();
                }
            }else if(entity.to.equals("qzone")){
                // The "qzone" target publishes a mood through QzonePublish, whose image key takes
                // a list of paths rather than a single string.
                Class shareClz = Class.forName("com.tencent.connect.share.QzonePublish");
                Bundle paramsCustom = new Bundle();
                ReflectManager reflectManager = ReflectManager.getInstance();
                paramsCustom.putInt(reflectManager.getStringValue(shareClz.getDeclaredField("PUBLISH_TO_QZONE_KEY_TYPE"),null), reflectManager.getIntValue(shareClz.getDeclaredField("PUBLISH_TO_QZONE_TYPE_PUBLISHMOOD"),null));
                if(entity.imageData != null && entity.imageData.length() > 0){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String picPath = Base64ToLocalFile.saveBase64ToLocalFile(entity.imageData, activity.getExternalFilesDir((String)null), "H5UIShareTemp");
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ArrayList<String> imageUrlList = new ArrayList<String>();
                                            // Holds exactly one entry, the saved local file.
                                            imageUrlList.add(picPath);
                                            paramsCustom.putStringArrayList(reflectManager.getStringValue(shareClz.getDeclaredField("PUBLISH_TO_QZONE_IMAGE_URL"),null), imageUrlList);
                                            Class listenerClass = Class.forName("com.tencent.tauth.IUiListener");
                                            // Uses publishToQzone rather than shareToQQ, with the
                                            // same argument types.
                                            Method shareMethod = clz.getMethod("publishToQzone", Activity.class, Bundle.class,listenerClass);
                                            if(shareQQListener == null){
                                                shareQQListener = listenerClass.cast(Proxy.newProxyInstance(
                                                        listenerClass.getClassLoader(),
                                                        new Class<?>[]{listenerClass},
                                                        new UiListenerInvocationHandler(callbackFun,sceneID)
                                                ));
                                            }
                                            shareMethod.invoke(tencent,activity,paramsCustom,shareQQListener);
                                        }catch (Exception e3){
                                            e3.printStackTrace();
                                        }
                                    }
                                });
                            }catch (Throwable e2){

                                e2.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }catch (Exception e){
            // Catches reflection lookup failures and a null entity.to for both targets. Other
            // values of entity.to match neither branch and do nothing.
            Log.e("shareshare","imageShare error" + e.getMessage());
        }
    }
    /**
     * Empty body; calling it has no effect.
     */
    public void audioShare(){}
    /**
     * Empty body; calling it has no effect.
     */
    public void videoShare(){}
    /**
     * Shares a link card with title, summary and target URL. Inline base64 preview data wins over
     * previewImageURL; when data is present the URL is ignored.
     */
    public void newsShare(ShareQQEntity entity,String callbackFun){
        try {
            if(entity.to.equals("qq")){
                Class shareClz = Class.forName("com.tencent.connect.share.QQShare");
                Bundle paramsCustom = new Bundle();
                ReflectManager reflectManager = ReflectManager.getInstance();
                // The default type is the link share, unlike the image type used by imageShare.
                paramsCustom.putInt(reflectManager.getStringValue(shareClz.getDeclaredField("SHARE_TO_QQ_KEY_TYPE"),null), reflectManager.getIntValue(shareClz.getDeclaredField("SHARE_TO_QQ_TYPE_DEFAULT"),null));
                paramsCustom.putString(reflectManager.getStringValue(shareClz.getDeclaredField("SHARE_TO_QQ_TITLE"),null), entity.title);
                paramsCustom.putString(reflectManager.getStringValue(shareClz.getDeclaredField("SHARE_TO_QQ_SUMMARY"),null), entity.description);
                paramsCustom.putString(reflectManager.getStringValue(shareClz.getDeclaredField("SHARE_TO_QQ_TARGET_URL"),null), entity.url);
                // With preview data, the image must be written to a file first, so the share goes
                // through the worker thread and main-looper post.
                if(entity.previewImageData != null && entity.previewImageData.length() > 0){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String picPath = Base64ToLocalFile.saveBase64ToLocalFile(entity.previewImageData, activity.getExternalFilesDir((String)null), "H5UIShareTemp");
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The local file path goes under the same image-URL
                                            // key that the remote preview URL uses in the other
                                            // branch.
                                            paramsCustom.putString(reflectManager.getStringValue(shareClz.getDeclaredField("SHARE_TO_QQ_IMAGE_URL"),null), picPath);
                                            Class listenerClass = Class.forName("com.tencent.tauth.IUiListener");
                                            Method shareMethod = clz.getMethod("shareToQQ", Activity.class, Bundle.class,listenerClass);
                                            if(shareQQListener == null){
                                                shareQQListener = listenerClass.cast(Proxy.newProxyInstance(
                                                        listenerClass.getClassLoader(),
                                                        new Class<?>[]{listenerClass},
                                                        new UiListenerInvocationHandler(callbackFun,sceneID)
                                                ));
                                            }
                                            shareMethod.invoke(tencent,activity,paramsCustom,shareQQListener);
                                        }catch (Exception e3){
                                            e3.printStackTrace();
                                        }
                                    }
                                });
                            }catch (Throwable e2){

                                e2.printStackTrace();
                            }
                        }
                    }).start();
                }else{
                    // Without preview data the share is sent at once on the calling thread, and
                    // the image key is only set when previewImageURL is non-empty.
                    if(entity.previewImageURL != null && entity.previewImageURL.length() > 0){
                        paramsCustom.putString(reflectManager.getStringValue(shareClz.getDeclaredField("SHARE_TO_QQ_IMAGE_URL"),null), entity.previewImageURL);
                    }
                    Class listenerClass = Class.forName("com.tencent.tauth.IUiListener");
                    Method shareMethod = clz.getMethod("shareToQQ", Activity.class, Bundle.class,listenerClass);
                    // Same lazy creation as in the other branches, so whichever share call runs
                    // first fixes the callback name.
                    if(shareQQListener == null){
                        shareQQListener = listenerClass.cast(Proxy.newProxyInstance(
                                listenerClass.getClassLoader(),
                                new Class<?>[]{listenerClass},
                                new UiListenerInvocationHandler(callbackFun,sceneID)
                        ));
                    }
                    shareMethod.invoke(tencent,activity,paramsCustom,shareQQListener);
                }
            }else if(entity.to.equals("qzone")){
                // The "qzone" news share goes through QzoneShare with the image-text type, and
                // titles and links are keyed by that class's own fields.
                Class shareClz = Class.forName("com.tencent.connect.share.QzoneShare");
                Bundle paramsCustom = new Bundle();
                ReflectManager reflectManager = ReflectManager.getInstance();
                paramsCustom.putInt(reflectManager.getStringValue(shareClz.getDeclaredField("SHARE_TO_QZONE_KEY_TYPE"),null), reflectManager.getIntValue(shareClz.getDeclaredField("SHARE_TO_QZONE_TYPE_IMAGE_TEXT"),null));
                paramsCustom.putString(reflectManager.getStringValue(shareClz.getDeclaredField("SHARE_TO_QQ_TITLE"),null), entity.title);
                paramsCustom.putString(reflectManager.getStringValue(shareClz.getDeclaredField("SHARE_TO_QQ_SUMMARY"),null), entity.description);
                paramsCustom.putString(reflectManager.getStringValue(shareClz.getDeclaredField("SHARE_TO_QQ_TARGET_URL"),null), entity.url);
                if(entity.previewImageData != null && entity.previewImageData.length() > 0){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String picPath = Base64ToLocalFile.saveBase64ToLocalFile(entity.previewImageData, activity.getExternalFilesDir((String)null), "H5UIShareTemp");
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ArrayList<String> imageUrlList = new ArrayList<String>();
                                            imageUrlList.add(picPath);
                                            // This image key takes a one-element list holding the
                                            // saved local path.
                                            paramsCustom.putStringArrayList(reflectManager.getStringValue(shareClz.getDeclaredField("SHARE_TO_QQ_IMAGE_URL"),null), imageUrlList);
                                            Class listenerClass = Class.forName("com.tencent.tauth.IUiListener");
                                            // Calls shareToQzone with the same argument types as
                                            // shareToQQ.
                                            Method shareMethod = clz.getMethod("shareToQzone", Activity.class, Bundle.class,listenerClass);
                                            if(shareQQListener == null){
                                                shareQQListener = listenerClass.cast(Proxy.newProxyInstance(
                                                        listenerClass.getClassLoader(),
                                                        new Class<?>[]{listenerClass},
                                                        new UiListenerInvocationHandler(callbackFun,sceneID)
                                                ));
                                            }
                                            shareMethod.invoke(tencent,activity,paramsCustom,shareQQListener);
                                        }catch (Exception e3){
                                            e3.printStackTrace();
                                        }
                                    }
                                });
                            }catch (Exception e2){
                                e2.printStackTrace();
                            }
                        }
                    }).start();
                }else{
                    if(entity.previewImageURL != null && entity.previewImageURL.length() > 0){
                        // A remote preview URL is wrapped in a one-element list, matching the list
                        // form the data branch uses.
                        ArrayList<String> imageUrlList = new ArrayList<String>();
                        imageUrlList.add(entity.previewImageURL);
                        paramsCustom.putStringArrayList(reflectManager.getStringValue(shareClz.getDeclaredField("SHARE_TO_QQ_IMAGE_URL"),null), imageUrlList);
                    }
                    Class listenerClass = Class.forName("com.tencent.tauth.IUiListener");
                    // Called directly on the current thread, since no file needs writing.
                    Method shareMethod = clz.getMethod("shareToQzone", Activity.class, Bundle.class,listenerClass);
                    if(shareQQListener == null){
                        shareQQListener = listenerClass.cast(Proxy.newProxyInstance(
                                listenerClass.getClassLoader(),
                                new Class<?>[]{listenerClass},
                                new UiListenerInvocationHandler(callbackFun,sceneID)
                        ));
                    }
                    shareMethod.invoke(tencent,activity,paramsCustom,shareQQListener);
                }
            }
        }catch (Exception e){
            // Any reflection or invocation failure on the direct path ends up here, logged with
            // the same tag as imageShare.
            Log.e("shareshare","newsShare error" + e.getMessage());
        }
    }
    /**
     * Empty body; calling it has no effect.
     */
    public void textShare(){}
}
