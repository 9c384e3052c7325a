/*
 * Calls FoldScreenHelper only through reflection, by class and method name strings, and falls back
 * to defaults when they can't be reached. The constructor runs once for the eager singleton. It
 * resolves the helper's getInstance object and the OnFoldChangeNotifier interface, and
 * mInitSuccess records whether both were found. That flag gates every invoke method. Each invoke
 * method catches any Throwable, logs it and returns UNKNOWN, false or nothing.
 */
package com.belmeno.mgpa.foldscreen;

import android.app.Activity;
import android.content.res.Configuration;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.Reflect;

/**
 * 通过reflect方式调用FoldScreenHelper的代理类
 */
public class FoldScreenHelperProxy {
    public final static String TAG = "MGPA-FoldMgrProxy";

    /**
     * These strings must match FoldScreenHelper's class, interface and public method names
     * exactly. A mismatch is not caught at compile time and turns the affected calls into their
     * defaults.
     */
    public static final String CLASS_FOLD_DISPLAY_HELPER_CLASS = "com.belmeno.mgpa.foldscreen.FoldScreenHelper";
    public static final String CLASS_ON_FOLD_CHANGE_LISTENER = "com.belmeno.mgpa.foldscreen.OnFoldChangeNotifier";
    public static final String METHOD_NAME_GET_FOLD_STATUS = "getFoldStatus";
    public static final String METHOD_NAME_IS_FOLD_DEVICES = "isFoldDevice";
    public static final String METHOD_NAME_REGISTER_FOLD_CHANGE_LISTENER = "registerFoldChangeListener";
    public static final String METHOD_NAME_ON_ACTIVITY_CONFIGURATION_CHANGE = "onActivityConfigurationChange";
    public static final String METHOD_NAME_ON_ACTIVITY_CREATE = "onActivityStart";
    public static final String METHOD_NAME_ON_ACTIVITY_STOP = "onActivityStop";
    private static final String METHOD_NAME_GET_INSTANCE = "getInstance";
    private static final String METHOD_NAME_INIT = "init";


    private static final FoldScreenHelperProxy INSTANCE = new FoldScreenHelperProxy();

    public static FoldScreenHelperProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Stays false when the constructor throws, so every invoke method then returns its default
     * without reflecting.
     */
    private boolean mInitSuccess = false;

    private Object mFoldScreenHelperObj = null;
    private Class<?> mFoldScreenHelperClazz = null;
    private Class<?> mFoldListenerClass = null;

    private FoldScreenHelperProxy() {
        try {
            // getInstance returns the helper's eager singleton, so every proxy call acts on the
            // same shared fold state.
            mFoldScreenHelperObj = Reflect.onClass(CLASS_FOLD_DISPLAY_HELPER_CLASS).call(METHOD_NAME_GET_INSTANCE).get();
            mFoldListenerClass = Reflect.onClass(CLASS_ON_FOLD_CHANGE_LISTENER).get();
            if (null == mFoldScreenHelperObj || null == mFoldListenerClass) {
                mInitSuccess = false;
            } else {
                mInitSuccess = true;
            }
        } catch (Throwable e) {
            LogUtil.error("[FoldScreenHelperProxy] init exception!", e);
        }
        LogUtil.d(TAG, "[FoldScreenHelperProxy]: reflect result: " + mInitSuccess);
    }


    public int invokeGetFoldStatus() {
        if (!mInitSuccess) {
            return FoldScreenHelper.UNKNOWN;
        }
        try {
            // Unboxes the helper's int status. Any reflection failure reports UNKNOWN, the same
            // value the helper holds before its first report.
            return (Integer) Reflect.on(mFoldScreenHelperObj).call(METHOD_NAME_GET_FOLD_STATUS).get();
        } catch (Throwable e) {
            LogUtil.error("[FoldScreenHelperProxy] getFoldStatus invoke exception!", e);
            return FoldScreenHelper.UNKNOWN;
        }
    }

    public void invokeInit() {
        if (!mInitSuccess) {
            return;
        }
        try {
            // Passes the app context, and the helper keeps its application context for later
            // getAppContext calls.
            Reflect.on(mFoldScreenHelperObj).call(METHOD_NAME_INIT, AppUtil.getAppContext());
        } catch (Throwable e) {
            LogUtil.error("[FoldScreenHelperProxy] invokeInit invoke exception!", e);
        }
    }

    public boolean invokeIsFoldDevice() {
        if (!mInitSuccess) {
            return false;
        }
        try {
            return (Boolean) Reflect.on(mFoldScreenHelperObj).call(METHOD_NAME_IS_FOLD_DEVICES).get();
        } catch (Throwable e) {
            LogUtil.error("[FoldScreenHelperProxy] getFoldStatus invoke exception!", e);
            return false;
        }
    }


    public void invokeOnActivityConfigurationChange(Activity activity, Configuration newConfig) {
        if (!mInitSuccess) {
            return;
        }
        try {
            Reflect.on(mFoldScreenHelperObj).call(METHOD_NAME_ON_ACTIVITY_CONFIGURATION_CHANGE, activity, newConfig);
        } catch (Throwable e) {
            LogUtil.error("[FoldScreenHelperProxy] OnActivityStop invoke exception!", e);
        }
    }

    public void invokeOnActivityStart(Activity activity) {
        if (!mInitSuccess) {
            return;
        }
        try {
            Reflect.on(mFoldScreenHelperObj).call(METHOD_NAME_ON_ACTIVITY_CREATE, activity);
        } catch (Throwable e) {
            LogUtil.error("[FoldScreenHelperProxy] OnActivityCreate invoke exception!", e);
        }
    }

    public void invokeOnActivityStop(Activity activity) {
        if (!mInitSuccess) {
            return;
        }
        try {
            Reflect.on(mFoldScreenHelperObj).call(METHOD_NAME_ON_ACTIVITY_STOP, activity);
        } catch (Throwable e) {
            LogUtil.error("[FoldScreenHelperProxy] OnActivityStop invoke exception!", e);
        }
    }


    public void invokeRegisterFoldChangeListener(OnFoldChangeListener listener) {
        if (!mInitSuccess) {
            return;
        }
        // A null listener is ignored, so this path cannot clear a listener already registered.
        if (null == listener) {
            return;
        }
        try {
            // Wraps the caller's OnFoldChangeListener as an object of the notifier interface that
            // registerFoldChangeListener accepts. Registering replaces any earlier listener, since
            // the helper keeps only one.
            Object fieldListenerProxy = Reflect.on(listener).as(mFoldListenerClass);
            Reflect.on(mFoldScreenHelperObj).call(METHOD_NAME_REGISTER_FOLD_CHANGE_LISTENER, fieldListenerProxy);
        } catch (Throwable e) {
            LogUtil.error("[FoldScreenHelperProxy] RegisterFoldChangeListener invoke exception!", e);
        }
    }
}
