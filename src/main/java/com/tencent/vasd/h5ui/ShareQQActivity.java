/*
 * Full-screen activity that runs one QQ share for a scene. onCreate reads the share type, QQ app
 * ID, file provider authority and scene ID from the intent, and builds a ShareQQ helper. It then
 * takes the share description stored as JSON in WebViewEntity.sceneQQMap for that scene and
 * dispatches on its type. The result QQ sends back is passed through reflection to the Tencent
 * object's onActivityResultData, together with the helper's listener. While alive, the activity is
 * published in WebViewEntity.shareQQActivity.
 */
package com.tencent.vasd.h5ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.gson.Gson;

import com.tencent.vasd.constants.Constant;
import com.tencent.vasd.entities.Share.qq.ShareQQEntity;
import com.tencent.vasd.sdk.R;
import com.tencent.vasd.utils.ShareQQ;

import java.lang.reflect.Method;

public class ShareQQActivity extends Activity {
    private ShareQQ shareQQ = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The QQ SDK is reached only through reflection. If its classes or method are missing, the
        // exception is printed and the activity does not back out, because onBackPressed runs only
        // after a successful invoke.
        Object tencentObj = shareQQ.getTencent();
        Class tencentCls = shareQQ.getClz();
        if (tencentObj != null && tencentCls != null) {
            try {
                Class <?> IUiListenerCls = null;

                IUiListenerCls = Class.forName("com.tencent.tauth.IUiListener");
                Method handleResultData = tencentCls.getDeclaredMethod("onActivityResultData", int.class, int.class, Intent.class, IUiListenerCls);
                handleResultData.invoke(tencentObj, requestCode, resultCode, data, shareQQ.shareQQListener);
                onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.activity_share_qq);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        String shareType = intent.getStringExtra(Constant.shareType);
        String qqAppId = intent.getStringExtra(Constant.qqShareAppID);
        String fileProviderAuthorities = intent.getStringExtra(Constant.fileProviderAuthorities);
        // Falls back to scene ID 1 when the extra is absent.
        int curShareSceneID = intent.getIntExtra(Constant.sceneID, 1);

        this.shareQQ = new ShareQQ(qqAppId, fileProviderAuthorities, this, curShareSceneID);

        if (shareType != null && shareType.equals(Constant.qq)) {
            String curCallbackFun = intent.getStringExtra(Constant.shareCallback);

            String shareEntityJson = WebViewEntity.sceneQQMap.get(curShareSceneID);
            // Expects a JSON entry for this scene in sceneQQMap; a missing entry leaves
            // shareEntity null and the switch throws.
            ShareQQEntity shareEntity = new Gson().fromJson(shareEntityJson, ShareQQEntity.class);
            // Only "news" and "image" start a share; the other types do nothing and leave the
            // activity open.
            switch (shareEntity.type) {
                case "text":

                    break;
                case "news":
                    shareQQ.newsShare(shareEntity, curCallbackFun);
                    break;
                case "image":
                    shareQQ.imageShare(shareEntity, curCallbackFun);
                    break;
                case "video":
                    break;
                case "audio":

                    break;
                default:
            }
            WebViewEntity.shareQQActivity = this;
        } else {
            // Any share type other than QQ closes the activity at once.
            onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so it does not outlive this activity.
        WebViewEntity.shareQQActivity = null;
    }

}
