package com.syrotro.gcloud.msdk.core.policy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Handler of the proxy that stands for the popup module's IMSDKPopupWindowCallback, which the v2
 * gate only knows by name: onComplete(action, msg) becomes onConfirm for CONFIRM, and onCancel for
 * CANCEL and CLOSE. ERROR means that no policy popup could be shown; the gate then goes on as it
 * does when there is none (onConfirm).
 */
public abstract class MSDKPolicyPopupCallbackProxy implements InvocationHandler {

    public abstract void onConfirm();

    public abstract void onCancel();

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            if ("equals".equals(method.getName())) {
                return proxy == args[0];
            }
            if ("hashCode".equals(method.getName())) {
                return System.identityHashCode(proxy);
            }
            return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
        }
        if ("onComplete".equals(method.getName()) && args != null && args.length > 0 && args[0] != null) {
            String action = ((Enum<?>) args[0]).name();
            MSDKPolicyLog.i("policy popup result: " + action + (args.length > 1 ? " " + args[1] : ""));
            if ("CANCEL".equals(action) || "CLOSE".equals(action)) {
                onCancel();
            } else {
                onConfirm();
            }
        }
        return null;
    }
}
