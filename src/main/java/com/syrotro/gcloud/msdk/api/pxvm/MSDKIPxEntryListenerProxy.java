/*
 * Turns calls made on a java.lang.reflect.Proxy into calls to the abstract OnResult. Only a method
 * named "OnResult" with at least two arguments is forwarded. Every other call, and a short
 * OnResult call, returns null without doing anything.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * PxEntryLite 事件回调接口的动态代理
 */
public abstract class MSDKIPxEntryListenerProxy implements InvocationHandler {

    private static final java.lang.String METHOD_COMPLETE = "OnResult";

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Methods are matched by name only, so any other method name falls through to return null.
        switch (method.getName()) {
            case METHOD_COMPLETE:
                // Guards the array reads below; with fewer than two arguments the callback is
                // dropped silently.
                if (null == args || args.length < 2) {
                    return null;
                }

                // A null id becomes -1; otherwise the argument must be an Integer, e.g. 7 gives
                // requestId 7, and any other type throws ClassCastException from this invoke.
                int requestId = null == args[0] ? -1 : (int)args[0];
                // A null message is passed on as "", so implementations never see null here.
                java.lang.String message = null == args[1] ? "" : (java.lang.String) args[1];
                OnResult(requestId, message);
                break;
        }
        // Null matches a void listener method, which is the only kind forwarded above.
        return null;
    }

    /**
     * PxEntryLite 相关事件回调方法
     */
    public abstract void OnResult(int requestId, java.lang.String message);
}
