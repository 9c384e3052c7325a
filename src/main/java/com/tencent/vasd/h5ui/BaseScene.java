/*
 * Subclasses implement the display methods and reach the engine through the instance natives,
 * wrapped in SafeCall. Once Release has zeroed objId, SafeCall skips every wrapped call.
 */
package com.tencent.vasd.h5ui;

/**
 * Java face of an engine scene object: the engine creates a Scene with the id of its own object,
 * drives it through the lifecycle methods, and hears back through the Unsafe* natives.
 */
public abstract class BaseScene {
    /**
     * Volatile, so a Release on one thread is seen by SafeCall on another; zero means released, so
     * a scene created with id 0 starts out released.
     */
    private volatile long objId;

    public BaseScene(long objId) {
        this.objId = objId;
    }

    public static native String GetLanguage();

    public static native void Log(String msg);

    public static native String T(String text);

    public native void UnsafeOnLoaded(int code, String msg);

    public native void UnsafeShowCallback(int code, String msg);

    public native void UnsafeOnClose();

    public native void UnsafeCallJSCallback(long callbackID, String value, int code, String msg);

    public native void UnsafeOnMessage(String message, String callbackID);

    public native void UnsafeInvokeMethodDelegate(String name, String params, String callbackFn, BaseScene self);

    public abstract void Show();

    public abstract void Hide();

    public abstract void Hibernate();

    public abstract void Awake();

    public abstract void CallJS(String code, long callbackID);

    /** The engine frees its object: later calls to it are dropped. */
    public void Release() {
        // Only the id is cleared; the abstract display methods still run, and only
        // SafeCall-wrapped calls stop.
        objId = 0;
    }

    /** Runs a call to the engine object, unless it is released; false when it did not run. */
    protected boolean SafeCall(Runnable func) {
        // A released scene returns false without running func.
        if (objId == 0) {
            return false;
        }
        try {
            func.run();
            return true;
        } catch (Throwable e) {
            System.out.println("SafeCall error: " + e);
            return false;
        }
    }
}
