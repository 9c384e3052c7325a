/*
 * Creates, by reflection, a java.lang.reflect.Proxy for a class named at run time that sends every
 * call to an MSDKCallbackProxy carrying the given callback name and sequence ID.
 */
package com.syrotro.gcloud.msdk.pelronix.core.proxy;

import java.lang.reflect.Proxy;

public class MSDKCallbackImpl {
    public String classPath;

    MSDKCallbackImpl(String className) {
        classPath = className;
    }

    /**
     * Returns null when the class can't be loaded or proxied, for instance when it is not an
     * interface; the exception is only printed.
     */
    public static Object CreateCallback(String className, String callbackName, String seqId) {
        Object proxy = null;
        try {
            Class callbackClass = Class.forName(className);
            proxy = Proxy.newProxyInstance(callbackClass.getClassLoader(), new Class[] { callbackClass }, new MSDKCallbackProxy(callbackName, seqId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return proxy;
    }
}
