/*
 * Pairs a code string with a numeric callback ID. The constructor sets both, and both stay public.
 */
package com.tencent.vasd.entities;

public class JSCallbackEntity {
    public String code;
    public long callbackID;

    public JSCallbackEntity(String code, long callbackID) {
        this.code = code;
        this.callbackID = callbackID;
    }
}
