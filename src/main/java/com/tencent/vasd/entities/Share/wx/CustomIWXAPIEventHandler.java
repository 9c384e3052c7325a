/*
 * Backs a dynamic proxy for the share SDK's event-handler interface and reads the response by
 * reflection, so that SDK's types are not referenced at compile time. Every outcome goes through
 * the static postShareResult, which the other listener handler calls as well. postShareResult
 * turns the result into a javascript: url and publishes it on EventManager for the scene. The
 * entry activity is finished after each response or request, so it never stays on screen.
 */
package com.tencent.vasd.entities.Share.wx;

import android.app.Activity;

import com.google.gson.Gson;

import com.tencent.vasd.constants.ConstantEnum;
import com.tencent.vasd.entities.ExtNativeCallJSEntity;
import com.tencent.vasd.entities.StringEventEntity;
import com.tencent.vasd.utils.Observer.EventManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Stands behind the WeChat SDK's IWXAPIEventHandler: hands a share response (errCode 0 is
 * success) to the page's callback and closes the WeChat entry activity.
 */
public class CustomIWXAPIEventHandler implements InvocationHandler {
    private final String callbackFun;
    private final int sceneID;
    private final Activity wxEntryActivity;

    public CustomIWXAPIEventHandler(String callbackFun, int sceneID, Activity wxEntryActivity) {
        this.callbackFun = callbackFun;
        this.sceneID = sceneID;
        this.wxEntryActivity = wxEntryActivity;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "onResp":
                Object resp = args[0];
                // getField finds only public fields, inherited ones included; a response lacking
                // errCode or errStr throws out of invoke before anything is posted.
                int errCode = resp.getClass().getField("errCode").getInt(resp);
                Object errStr = resp.getClass().getField("errStr").get(resp);
                if (errCode == 0) {
                    post(null, "0");
                } else {
                    // For example, errCode -2 with a null errStr gives the error "-2", and with
                    // errStr "x" it gives "-2 x".
                    post(errCode + (errStr == null ? "" : " " + errStr), null);
                }
                // The activity is finished after posting, so the result is sent before it closes.
                wxEntryActivity.finish();
                return null;
            case "onReq":
                wxEntryActivity.finish();
                return null;
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            case "toString":
                return "IWXAPIEventHandler(" + callbackFun + ", " + sceneID + ")";
            default:
                return null;
        }
    }

    private void post(String error, String data) {
        postShareResult(callbackFun, sceneID, error, data);
    }

    /**
     * Runs callbackFun({error, data}) in the scene's page, as a SHARECOMPLETE or SHAREERROR; the
     * WeChat and QQ share results both end here.
     */
    public static void postShareResult(String callbackFun, int sceneID, String error, String data) {
        ExtNativeCallJSEntity result = new ExtNativeCallJSEntity();
        result.error = error;
        result.data = data;
        // Gson omits null fields by default. For example, callbackFun "cb" with a null error and
        // data "0" gives javascript:cb({"data":"0"}).
        String js = "javascript:" + callbackFun + "(" + new Gson().toJson(result) + ")";
        // A null error selects SHARECOMPLETE and any other value selects SHAREERROR, so success
        // must always pass a null error.
        EventManager.getInstance().notifyEvent(error == null ? ConstantEnum.EventType.SHARECOMPLETE
                : ConstantEnum.EventType.SHAREERROR, new StringEventEntity(sceneID, js));
    }
}
