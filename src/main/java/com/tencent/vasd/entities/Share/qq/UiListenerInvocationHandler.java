/*
 * Backs a dynamic proxy for a listener interface, so the listener type need not be referenced at
 * compile time. Each outcome becomes a postShareResult call with the stored callback name and
 * scene id. A null error marks success and a non-null error marks failure.
 */
package com.tencent.vasd.entities.Share.qq;

import com.tencent.vasd.entities.Share.wx.CustomIWXAPIEventHandler;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/** Stands behind the QQ SDK's IUiListener: hands each share outcome to the page's callback. */
public class UiListenerInvocationHandler implements InvocationHandler {
    private final String callbackFun;
    private final int sceneID;

    public UiListenerInvocationHandler(String callbackFun, int sceneID) {
        this.callbackFun = callbackFun;
        this.sceneID = sceneID;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "onComplete":
                // Success passes the first argument's text as data with a null error; a missing
                // argument gives empty data.
                post(null, args == null || args[0] == null ? "" : args[0].toString());
                return null;
            case "onError":
                // String.valueOf turns a null argument into "null", so an error report always
                // carries non-null text and is posted as an error.
                post(String.valueOf(args == null ? null : args[0]), null);
                return null;
            case "onCancel":
                post("cancel", null);
                return null;
            // Object methods reach the proxy too and are answered here; identity equality and
            // hashCode keep the proxy usable in collections.
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "UiListener(" + callbackFun + ", " + sceneID + ")";
            default:
                return null;
        }
    }

    private void post(String error, String data) {
        CustomIWXAPIEventHandler.postShareResult(callbackFun, sceneID, error, data);
    }
}
