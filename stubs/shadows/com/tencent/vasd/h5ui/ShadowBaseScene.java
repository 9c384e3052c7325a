// Stand-in for the game engine's side of BaseScene's natives (the engine is native and absent):
// answers the language and translation calls plainly, and keeps each call made to the engine.
package com.tencent.vasd.h5ui;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(BaseScene.class)
public class ShadowBaseScene {
    /** The engine's language. */
    public static String language = "EN";
    /** Calls that reached the engine, oldest first, e.g. "UnsafeOnLoaded 0 ". */
    public static final List<String> calls = new ArrayList<>();

    @RealObject
    private BaseScene realScene;

    private static void record(String call) {
        synchronized (calls) {
            calls.add(call);
        }
    }

    /** A copy of the calls so far. */
    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    @Implementation
    protected static String GetLanguage() {
        return language;
    }

    @Implementation
    protected static void Log(String msg) {
        System.out.println("engine log: " + msg);
    }

    @Implementation
    protected static String T(String text) {
        return text;
    }

    @Implementation
    protected void UnsafeOnLoaded(int code, String msg) {
        record("UnsafeOnLoaded " + code + " " + msg);
    }

    @Implementation
    protected void UnsafeShowCallback(int code, String msg) {
        record("UnsafeShowCallback " + code + " " + msg);
    }

    @Implementation
    protected void UnsafeOnClose() {
        record("UnsafeOnClose");
    }

    @Implementation
    protected void UnsafeCallJSCallback(long callbackID, String value, int code, String msg) {
        record("UnsafeCallJSCallback " + callbackID + " " + value + " " + code + " " + msg);
    }

    @Implementation
    protected void UnsafeOnMessage(String message, String callbackID) {
        record("UnsafeOnMessage " + message + " " + callbackID);
    }

    @Implementation
    protected void UnsafeInvokeMethodDelegate(String name, String params, String callbackFn, BaseScene self) {
        record("UnsafeInvokeMethodDelegate " + name + " " + params + " " + callbackFn + " " + (self == realScene));
    }
}
