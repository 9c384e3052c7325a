/*
 * Registers a ComponentCallbacks2 on Android 4.0 or later when the LOW_MEM_STATE_REPORT feature is
 * on. The callback reports low-memory events as kind 2 with level 0 and trim-memory events as kind
 * 1 with the given level, each with the cached PSS from ApmInfoMgr. Both callbacks share one
 * last-post time, so a trim event can throttle a following low-memory event and the reverse.
 * Events that arrive in background are dropped and not replayed later. onDestroy unregisters the
 * callback.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

/* Low Memory Warning handler. Low-memory and trim-memory callbacks
   received in foreground are posted to the native layer, at most
   once per more than $INTERVALS seconds. */
public class TrimMemMgr implements ActivityStatusChangedInterface {
    /**
     * Seconds; the check is strictly greater. Example: with a post at t=100, an event at 101 gives
     * 1, which is not greater than 1, so it is dropped; an event at 102 is posted.
     */
    private static final int INTERVALS = 1;
    private Context mContext;
    private boolean mIsBackgroud;

    private ComponentCallbacks2 mComponentCallbacks2;
    /**
     * Whole seconds since the epoch of the last post; -1 means nothing has been posted, so the
     * first event always passes.
     */
    private long mLastPostTime;

    public TrimMemMgr(Context context, APMCCStrategy strategy) {
        mContext = context;
        mLastPostTime = -1;
        mIsBackgroud = false;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            /* do nothing if !CC_LOW_MEM_STATE_REPORT */
            if (strategy.isFeatureEnabled("LOW_MEM_STATE_REPORT")) {
                mComponentCallbacks2 = new ComponentCallbacks2() {
                    @Override
                    public void onConfigurationChanged(Configuration newConfig) {
                    }

                    @Override
                    public void onLowMemory() {
                        if (mIsBackgroud) {
                            return;
                        }
                        // Dividing by 1000 truncates to whole seconds, so gaps are measured in
                        // whole-second steps.
                        long timeNow = System.currentTimeMillis() / 1000L;
                        if ((mLastPostTime == -1) || ((timeNow - mLastPostTime) > INTERVALS)) {
                            GPMNativeHelper.postLowMemoryStatus(2, 0, ApmInfoMgr.getInstance().getsPssCache());
                            mLastPostTime = timeNow;
                        }
                    }

                    @Override
                    public void onTrimMemory(int level) {
                        if (mIsBackgroud) {
                            return;
                        }
                        long timeNow = System.currentTimeMillis() / 1000L;
                        if ((mLastPostTime == -1) || ((timeNow - mLastPostTime) > INTERVALS)) {
                            GPMNativeHelper.postLowMemoryStatus(1, level, ApmInfoMgr.getInstance().getsPssCache());
                            mLastPostTime = timeNow;
                        }
                    }
                };

                // Without a matching onDestroy call the callback stays registered on this context.
                mContext.registerComponentCallbacks(mComponentCallbacks2);
            }
        }
    }


    @Override
    public void backgroud() {
        mIsBackgroud = true;
    }

    @Override
    public void foreground() {
        if (mIsBackgroud) {
            mIsBackgroud = false;
        }
    }

    @Override
    public void onDestroy() {
        if (mComponentCallbacks2 != null) {
            mContext.unregisterComponentCallbacks(mComponentCallbacks2);
        }
    }
}
