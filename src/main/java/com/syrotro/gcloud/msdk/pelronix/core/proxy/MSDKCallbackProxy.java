/*
 * Acts as the handler behind dynamic callback proxies. Each call on a proxy records its arguments
 * under the proxy's callback name, logs the method name, forwards it to JavaScript through
 * MSDKPIXMessageUtils, and then returns a default value. Calls declared by Object are answered
 * locally. The recorded arguments live in a static map guarded by mapLock and are read back
 * through getCallbackArgs.
 */
package com.syrotro.gcloud.msdk.pelronix.core.proxy;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MSDKCallbackProxy implements InvocationHandler {
    static final Object mapLock = new Object();
    /**
     * Keyed by callback name, then method name; each entry holds only the arguments of that
     * callback's most recent call that had arguments.
     */
    static Map<String, Map<String, ArrayList<Object>>> cacheCallbackArgs = new HashMap<>();
    private String customName;
    private String seqID;

    MSDKCallbackProxy(String customName, String seqID) {
        this.customName = customName;
        this.seqID = seqID;
    }

    /**
     * Returns an empty list for an unknown callback name, but null when the name is known and its
     * last recorded call was a different method.
     */
    public static ArrayList<Object> getCallbackArgs(String callbackID, String method) {
        Map<String, ArrayList<Object>> argsMap;
        synchronized (mapLock) {
            argsMap = cacheCallbackArgs.get(callbackID);
            if (argsMap == null) {
                return new ArrayList<>();
            }
            return argsMap.get(method);
        }
    }

    /**
     * Primitive return types need a non-null value, since null returned from invoke for a
     * primitive return makes the proxy call throw; reference types get null.
     */
    private Object getDefaultValue(Class<?> cls) {
        switch (cls.getName()) {
            case "byte":
                return (byte) 0;
            case "short":
                return (short) 0;
            case "int":
                return 0;
            case "long":
                return 0L;
            case "float":
                return 0f;
            case "double":
                return 0d;
            case "char":
                return (char) 0;
            case "boolean":
                return false;
            default:
                return null;
        }
    }

    /**
     * Identity-based hashCode, equals and toString let the proxy be compared and used as a map key
     * without involving the callback interface.
     */
    private Object invokeProxyObjectMethod(Object proxy, Method method, Object[] args) {
        String methodName = method.getName();
        Object result = null;
        switch (methodName) {
            case "hashCode":
                result = System.identityHashCode(proxy);
                break;
            case "equals":
                if (args == null || args.length <= 0) {
                    result = false;
                } else {
                    result = (proxy == args[0]);
                }
                break;
            case "toString":
                result = proxy.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(proxy));
                break;
            default:
                System.out.println(String.format("The method(%s) is not supported on proxy instances", methodName));
                break;
        }
        return result;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        Class<?> returnType = method.getReturnType();

        // Object methods are answered here and are never recorded or sent to JavaScript.
        if (method.getDeclaringClass().equals(Object.class)) {
            return invokeProxyObjectMethod(proxy, method, args);
        }

        //cache callback args
        if (args != null) {
            // A fresh map replaces the callback's whole entry on each call, so arguments from an
            // earlier method of the same callback are dropped. Calls with no arguments leave the
            // previous entry in place.
            Map<String, ArrayList<Object>> argsMap = new HashMap<>();
            ArrayList<Object> arrayList = new ArrayList<>(Arrays.asList(args));
            argsMap.put(methodName, arrayList);
            synchronized (mapLock) {
                cacheCallbackArgs.put(customName, argsMap);
            }
        }

        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("methodName", methodName);
        MSDKLog.d(seqID, "callback message: " + paramMap.toString());
        // The message carries only the method name; the arguments stay in cacheCallbackArgs for
        // getCallbackArgs to read.
        MSDKPIXMessageUtils.sendMsgToJs(seqID, customName, paramMap);
        Object defalutValue = getDefaultValue(returnType);
        // Non-void methods still receive only the default, so each such call is logged as an error
        // naming that value.
        if (returnType != void.class) {
            MSDKLog.e(seqID, String.format("This method(%s) cannot return a valid value, default value is %s", methodName, defalutValue == null ? "null" : defalutValue.toString()));
        }
        return defalutValue;
    }
}
