/*
 * Turns the popup module's untyped callback calls into two abstract outcomes. A subclass supplies
 * onConfirm and onCancel and then serves as the InvocationHandler of a dynamic proxy. Only calls
 * named onComplete matter; any other proxied method does nothing and returns null. A one-shot flag
 * settles the first result, so later answers are ignored.
 */
package com.syrotro.gcloud.msdk.core.policy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Handler of the proxy that stands for the popup module's IMSDKPopupWindowCallback, which the v2
 * gate only knows by name: onComplete(action, msg) becomes onConfirm for CONFIRM, and onCancel for
 * CANCEL and CLOSE. ERROR means that no policy popup could be shown; the gate then goes on as it
 * does when there is none (onConfirm). Only the first answer counts: a batch of popups answers
 * each one, and a refusal must not be followed by consent.
 */
public abstract class MSDKPolicyPopupCallbackProxy implements InvocationHandler {

    /**
     * Set by the first onComplete and never cleared, so an instance decides only once; use a new
     * handler for each gate.
     */
    private boolean answered;

    public abstract void onConfirm();

    public abstract void onCancel();

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if ("onComplete".equals(method.getName())) {
            // The action arrives as an enum whose type is known only by name, so its constant name
            // is what gets compared.
            String action = ((Enum<?>) args[0]).name();
            // Logged before the answered check, so repeated answers in a batch still appear in the
            // log.
            MSDKPolicyLog.i("policy popup result: " + action + " " + args[1]);
            if (answered) {
                return null;
            }
            answered = true;
            // Only CANCEL and CLOSE refuse. CONFIRM, ERROR and any other name go on to onConfirm.
            // For example, CONFIRM followed by CANCEL calls onConfirm alone.
            if ("CANCEL".equals(action) || "CLOSE".equals(action)) {
                onCancel();
            } else {
                onConfirm();
            }
        }
        return null;
    }
}
