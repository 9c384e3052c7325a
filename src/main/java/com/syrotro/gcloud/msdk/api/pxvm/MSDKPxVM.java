/*
 * Connects the app to the PxEntryLite module, which it reaches only by reflection. The static
 * initializer loads the classes once and registers a proxy listener through SetEventListener.
 * openUrl moves to the UI thread, sets the current Activity and calls OpenUrl, reporting its
 * immediate result to globalObserver. Later OnResult events arrive through
 * MSDKPxEntryLiteListener, which reports to globalObserver and to native code through
 * pxVMCallback. The observer is one static slot; while it is null, Java notifications are skipped,
 * but pxVMCallback still runs.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import android.app.Activity;
import android.os.Looper;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.PxVMUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

public class MSDKPxVM {
    private static final java.lang.String I_PX_ENTRY_LITE_LISTENER_CLASSPATH = "com.pelronix.entrylite.IPxEntryLiteListener";
    private static final java.lang.String PX_ENTRY_LITE_CLASSPATH = "com.pelronix.entrylite.PxEntryLite";
    private static final java.lang.String METHOD_SET_EVENT_LISTENER = "SetEventListener";
    private static final java.lang.String METHOD_SET_ACTIVITY = "SetActivity";
    private static final java.lang.String METHOD_OPEN_URL = "OpenUrl";

    //json key
    private static final java.lang.String JSON_KEY_CODE = "code";

    /**
     * The Class fields stay null if a lookup in the static block fails; openUrlOnUiThread treats a
     * null in either one as "module absent".
     */
    private static Class pxEntryLiteClazz;
    private static Class iPxEntryLiteListenerClazz;
    private static MSDKPxVMObserver globalObserver;

    static {
        // All three steps share one try. If the listener class is missing, pxEntryLiteClazz is set
        // but the other stays null. If only SetEventListener fails, both classes are set and
        // openUrl proceeds with no listener registered.
        try {
            pxEntryLiteClazz = Class.forName(PX_ENTRY_LITE_CLASSPATH);
            iPxEntryLiteListenerClazz = Class.forName(I_PX_ENTRY_LITE_LISTENER_CLASSPATH);

            // SetEventListener is static, hence the null receiver; the proxy implements the
            // listener interface and routes its calls to MSDKPxEntryLiteListener.
            pxEntryLiteClazz.getMethod(METHOD_SET_EVENT_LISTENER, iPxEntryLiteListenerClazz)
                    .invoke(null, Proxy.newProxyInstance(
                            MSDKPxVM.class.getClassLoader(),
                            new Class<?>[]{iPxEntryLiteListenerClazz},
                            new MSDKPxEntryLiteListener()
                    ));
        } catch (Exception e) {
            // Failure is only logged (empty tag); it is not reported to an observer at this point.
            MSDKLog.e("", e.toString());
        }
    }

    /**
     * 打开对应的页面
     *
     * @param argsJson 页面的相对地址
     */
    public static void openUrl(java.lang.String argsJson) {
        // With no current Activity the call returns without notifying the observer.
        Activity activity = MSDKPlatform.getActivityCur();
        if (null == activity) {
            return;
        }
        // Already on the main thread: the call runs synchronously, so the observer is notified
        // before openUrl returns.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            openUrlOnUiThread(activity, argsJson);
            return;
        }

        // From another thread the work is posted, and the observer hears about it only after the
        // UI thread runs it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                openUrlOnUiThread(activity, argsJson);
            }
        });
    }

    /**
     * 必须运行在MainThread
     */
    private static void openUrlOnUiThread(Activity activity, java.lang.String argsJson) {
        // Reports 1511/9/9 when the module classes were not found at class load.
        if (null == pxEntryLiteClazz || null == iPxEntryLiteListenerClazz) {
            if (null != globalObserver) {
                globalObserver.onPxVMRetNotify(new MSDKPxVMRet(
                        1511, 9, 9, "can not found PxEntryLite module")
                );
            }
            return;
        }

        // Any exception from here on, including an InvocationTargetException from the reflected
        // calls or a null OpenUrl result failing to unbox, is reported as 1511/3/3 with the
        // exception text.
        try {
            // step1: 获取px环境
            PxVMUtils.checkPxEnv();
            Method setActivityMethod = pxEntryLiteClazz.getMethod(METHOD_SET_ACTIVITY, Activity.class);
            Method openUrlMethod = pxEntryLiteClazz.getMethod(METHOD_OPEN_URL, java.lang.String.class);
            // step2: set activity
            setActivityMethod.invoke(null, activity);
            // step3: 打开对应的界面
            // OpenUrl returns the request id (from 1) that the later OnResult carries, or a
            // negative error code, which goes to the observer as thirdCode.
            int result = (Integer) openUrlMethod.invoke(null, argsJson);
            if (null != globalObserver) {
                // Only a positive result counts as success, e.g. 5 gives (1511, 0, 0, "") and -2
                // gives (1511, 9999, -2, "PxEntryLite OpenUrl failed"); 0 also takes the failure
                // branch.
                MSDKPxVMRet ret = result > 0 ? new MSDKPxVMRet(1511, 0, 0, "")
                        : new MSDKPxVMRet(1511, 9999, result, "PxEntryLite OpenUrl failed");
                // The raw result is stored as requestId in both branches, so a failure carries the
                // error code there as well.
                ret.requestId = result;
                globalObserver.onPxVMRetNotify(ret);
            }
        } catch (Exception e) {
            if (null != globalObserver) {
                globalObserver.onPxVMRetNotify(new MSDKPxVMRet(
                        1511, 3,
                        3, e.toString())
                );
            }
        }
    }

    /**
     * 设置一个观察者
     */
    public static void setPxViewObserver(MSDKPxVMObserver observer) {
        // Replaces any earlier observer; passing null stops the Java notifications from openUrl
        // and OnResult.
        globalObserver = observer;
    }

    /**
     * PxEntryLite 事件回调类
     */
    private static class MSDKPxEntryLiteListener extends MSDKIPxEntryListenerProxy {
        /**
         * result回调
         */
        @Override
        public void OnResult(int requestId, java.lang.String message) {
            // These defaults stay in place when parsing throws: code and port are 9999, and msg
            // holds the exception text.
            java.lang.String msg = "";
            int code = 9999;
            int port = 9999;

            try {
                // step1: 获取result的结果
                code = new JSONObject(message).optInt(JSON_KEY_CODE, -1) == 0 ?
                        0 :
                        9999;
                // port simply mirrors code after a successful parse.
                port = code;
            } catch (Exception e) {
                msg = e.toString();
            }

            MSDKPxVMRet ret = new MSDKPxVMRet(1511, code, port, msg);
            ret.requestId = requestId;
            // The raw message is passed on as well, so receivers can read fields beyond "code".
            ret.message = null == message ? "" : message;

            if (null != globalObserver) {
                globalObserver.onPxVMRetNotify(ret);
            }

            // The native callback runs whether or not an observer is set.
            pxVMCallback(ret);
        }
    }

    /**
     * 监听到事件之后再回调给C++
     */
    private static native void pxVMCallback(MSDKPxVMRet ret);

}
