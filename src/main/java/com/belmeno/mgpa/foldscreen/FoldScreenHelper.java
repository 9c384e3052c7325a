/*
 * Tracks one process-wide fold status and reports changes to a single listener. Activity start and
 * configuration-change calls ask PrimaryFoldDetector, then SecondaryFoldDetector, for a status.
 * When neither is supported, onActivityStart instead subscribes the activity to WindowManager
 * layout updates. The shared callback maps those updates to STATUS_FLAT, STATUS_HALF_FOLD or
 * STATUS_FOLD on the main thread. Each status found goes through notifyFoldChange, which stores it
 * and calls the listener only when it differs from the last one. onActivityStop removes the
 * subscription made for that activity.
 */
package com.belmeno.mgpa.foldscreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.belmeno.mgpa.foldscreen.impl.FoldDeviceDetector;
import com.belmeno.mgpa.foldscreen.impl.PrimaryFoldDetector;
import com.belmeno.mgpa.foldscreen.impl.SecondaryFoldDetector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class FoldScreenHelper {

    private static final String TAG = "MGPA-FoldScreenHelper";

    /**
     * Created eagerly, and the private constructor makes it the only instance.
     * FoldScreenHelperProxy reaches it by calling getInstance reflectively.
     */
    public static final FoldScreenHelper INSTANCE = new FoldScreenHelper();

    public static FoldScreenHelper getInstance() {
        return INSTANCE;
    }

    public static final int STATUS_FLAT = 0;           // 完全展开的状态
    public static final int STATUS_HALF_FOLD = 1;       // 半折叠的状态
    public static final int STATUS_FOLD = 2;            // 折叠的状态
    public static final int UNKNOWN = -1;              // 未知的状态

    /**
     * Starts as UNKNOWN, so the first reported status other than UNKNOWN reaches the listener.
     */
    private int mFoldStatus = UNKNOWN;
    private Context mAppContext = null;

    /**
     * Holds each subscribed activity with its adapter until onActivityStop removes the entry.
     */
    private final Map<Activity, WindowInfoTrackerCallbackAdapter> windowInfoTrackers = new HashMap<>();
    /**
     * Static and single, so each registration replaces the previous listener.
     */
    private static OnFoldChangeNotifier mListener;

    private final WindowLayoutCallback layoutStateChangeCallback = new WindowLayoutCallback();
    /**
     * Posts layout callbacks to the main looper, so accept and notifyFoldChange run on the main
     * thread for that path.
     */
    private final MainThreadExecutor mExecutor = new MainThreadExecutor();

    public class WindowLayoutCallback implements Consumer<WindowLayoutInfo> {
        @Override
        public void accept(WindowLayoutInfo value) {
            try {
                List<DisplayFeature> displayFeatures = value.getDisplayFeatures();
                // Starting from the stored status means an unrecognised feature or state leaves it
                // unchanged, and notifyFoldChange then reports nothing.
                int foldState = mFoldStatus;
                if (displayFeatures.isEmpty()) {
                    // An empty feature list is read as STATUS_FOLD on a fold device; a plain
                    // phone keeps its status.
                    if (isFoldDevice()) {
                        foldState = STATUS_FOLD;
                    }
                } else {
                    // Only the first display feature is examined.
                    DisplayFeature feature = displayFeatures.get(0);
                    if (feature instanceof FoldingFeature) {
                        FoldingFeature foldingFeature = (FoldingFeature) feature;
                        // Matches the state's toString against FLAT and HALF_OPENED, and any other
                        // value keeps the current status.
                        String state = foldingFeature.getState().toString();
                        if ("FLAT".equals(state)) {
                            foldState = STATUS_FLAT;
                        } else if ("HALF_OPENED".equals(state)){
                            foldState = STATUS_HALF_FOLD;
                        }
                    }
                }
                notifyFoldChange(foldState);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    public static class MainThreadExecutor implements Executor {
        public Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }
    }

    private FoldScreenHelper() {
    }

    private void notifyFoldChange(int newFoldStatus) {
        // Duplicates are dropped: FLAT followed by FLAT notifies once, while FLAT followed by
        // STATUS_FOLD notifies again with 2.
        if (newFoldStatus == mFoldStatus) {
            return;
        }
        mFoldStatus = newFoldStatus;
        // Read into a local once so the null check and the call use the same reference.
        OnFoldChangeNotifier listener = this.mListener;
        if (listener != null) {
            listener.onFoldChange(newFoldStatus);
        }
    }

    /**
     * 初始化mFoldScreenHelper
     *
     * @param context 目标Context
     */
    public void init(Context context) {
        // Stores the application context rather than the given one. A null context leaves the
        // stored value as it was.
        if(context != null) {
            mAppContext = context.getApplicationContext();
        }
    }

    /**
     * 通知api层，当前目标activity的折叠状态变化了
     *
     * @param activity     目标activity
     * @param newConfig    新的config
     */
    public void onActivityConfigurationChange(Activity activity, Configuration newConfig) {
        int foldStatus;
        // Uses the same detector order as onActivityStart. With neither supported it returns
        // without a report and leaves changes to the WindowManager listener.
        if (PrimaryFoldDetector.isSupported()) {
            foldStatus = PrimaryFoldDetector.getFoldStatus(activity);
        } else if (SecondaryFoldDetector.isSupported()) {
            foldStatus = SecondaryFoldDetector.getFoldStatus(activity);
        } else {
            return;
        }
        notifyFoldChange(foldStatus);
    }


    /**
     * 通知api层，目标activity活跃了
     */
    public void onActivityStart(Activity activity) {
        try {
            if (PrimaryFoldDetector.isSupported()) {
                int foldStatus = PrimaryFoldDetector.getFoldStatus(activity);
                notifyFoldChange(foldStatus);
            } else if (SecondaryFoldDetector.isSupported()) {
                int foldStatus = SecondaryFoldDetector.getFoldStatus(activity);
                notifyFoldChange(foldStatus);
            } else {
                // Only this branch registers a listener, so onActivityStop has something to remove
                // only when neither detector was supported. Each activity keeps its own adapter.
                WindowInfoTrackerCallbackAdapter windowInfoTracker = new WindowInfoTrackerCallbackAdapter(
                        WindowInfoTracker.Companion.getOrCreate(activity));
                windowInfoTracker.addWindowLayoutInfoListener(activity, mExecutor, layoutStateChangeCallback);
                windowInfoTrackers.put(activity, windowInfoTracker);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知api层，目标activity停止了
     */
    public void onActivityStop(Activity activity) {
        // Returns null for activities that were never subscribed, such as when a detector was
        // supported, so the call then does nothing.
        WindowInfoTrackerCallbackAdapter windowInfoTracker = windowInfoTrackers.remove(activity);
        if (windowInfoTracker != null) {
            windowInfoTracker.removeWindowLayoutInfoListener(layoutStateChangeCallback);
        }
    }

    /**
     * 注册一个目标activity的折叠状态变化监听器
     *
     * @param listener 目标listener
     */
    public void registerFoldChangeListener(OnFoldChangeNotifier listener) {
        this.mListener = listener;
    }

    /**
     * 获取目标activity最近一次记录的折叠状态
     *
     * @return 目标activity最近一次记录的折叠状态
     */
    public int getFoldStatus() {
        return mFoldStatus;
    }

    /**
     * 判断是否为折叠屏设备
     *
     * @return 是折叠屏返回 true，反之为 false
     */
    public boolean isFoldDevice() {
        return FoldDeviceDetector.isFoldDevice();
    }

    /**
     * 获取 FoldHelper 类上下文
     *
     * @return 上下文
     */
    public Context getAppContext() {
        return mAppContext;
    }
}
