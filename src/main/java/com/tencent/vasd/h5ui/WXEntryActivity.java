/*
 * Receives WeChat callback intents, both at creation and as new intents later. Each one is
 * forwarded to the WeChat API object of the current share scene through reflection. The handler
 * passed along is a dynamic proxy implementing IWXAPIEventHandler and backed by
 * CustomIWXAPIEventHandler. The current callback function name and scene ID come from static
 * fields in WebViewEntity, which must be set before WeChat returns.
 */
package com.tencent.vasd.h5ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.vasd.entities.Share.wx.CustomIWXAPIEventHandler;
import com.tencent.vasd.utils.ShareWX;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * @Description 微信 activity
 */
public class WXEntryActivity extends Activity {
    private void handleCallback() {
        Intent intent = getIntent();
        // The scene comes from the static curShareSceneID. With no entry, shareWX is null and the
        // NullPointerException at the reflective lookup below is caught and printed.
        ShareWX shareWX = WebViewEntity.sceneWXMap.get(WebViewEntity.curShareSceneID);
        try {
            // insert proxy builder to handle share callback
            final Class <?> IWXAPIEventHandlerCls = Class.forName("com.tencent.mm.opensdk.openapi.IWXAPIEventHandler");
            Method api_handleIntent = shareWX.IWXAPI.getDeclaredMethod("handleIntent", Intent.class, IWXAPIEventHandlerCls);

            // insert proxy backtrace
            InvocationHandler eventHandler = new CustomIWXAPIEventHandler(WebViewEntity.curCallbackFun, WebViewEntity.curShareSceneID, this);
            // A proxy is needed because the handler interface is only known at runtime; every call
            // on it goes to eventHandler.
            final Object wxapieventhandler = IWXAPIEventHandlerCls.cast(Proxy.newProxyInstance(IWXAPIEventHandlerCls.getClassLoader(), new Class[]{IWXAPIEventHandlerCls}, eventHandler));
            api_handleIntent.invoke(shareWX.api, intent, wxapieventhandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleCallback();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // handleCallback reads getIntent(), so the new intent must replace the stored one first,
        // or the old callback would be handled again.
        setIntent(intent);
        handleCallback();
    }
}
