/*
 * Reports the device thermal status to the native layer on Android Q and later when the
 * THERMAL_STATUS_CHANGE feature is on. The constructor registers a PowerManager listener that
 * forwards each change, but only while the app is in foreground. On the change back to foreground
 * it posts the current status, covering changes that were dropped while away. onDestroy removes
 * the listener, and Routine calls postThermalState when its sampling starts.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

public class ThermalStatusMgr implements ActivityStatusChangedInterface {
    private Context mContext;
    private PowerManager mPowerManager;
    private boolean mCCEnable = false;
    private PowerManager.OnThermalStatusChangedListener mOnThermalStatusChangedListener;
    /**
     * Read by the listener callback to drop changes that arrive while the app is in background.
     */
    private boolean mIsBackgroud = false;

    public ThermalStatusMgr(Context context, APMCCStrategy strategy) {
        mContext = context;
        mCCEnable = strategy.isFeatureEnabled("THERMAL_STATUS_CHANGE");
        // If the service is missing, no listener is made, so onDestroy removes nothing and
        // postThermalState posts nothing.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && mCCEnable) {
            mPowerManager = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
            if (mPowerManager == null) {
                GPMLogger.w("PowerManager get fail");
                return;
            }

            mOnThermalStatusChangedListener = new PowerManager.OnThermalStatusChangedListener() {
                @Override
                public void onThermalStatusChanged(int status) {
                    if (!mIsBackgroud) {
                        GPMNativeHelper.postThermalStatus(status);
                    }
                }
            };
            mPowerManager.addThermalStatusListener(mOnThermalStatusChangedListener);
        }
    }

    @Override
    public void backgroud() {
        mIsBackgroud = true;
    }

    @Override
    public void foreground() {
        // Posts the current status only on a real background-to-foreground change.
        if (mIsBackgroud) {
            mIsBackgroud = false;
            postThermalState();
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener only if the constructor registered one.
        if (mOnThermalStatusChangedListener != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)) {
            if (mPowerManager == null) {
                GPMLogger.w("PowerManager get fail");
                return;
            }
            mPowerManager.removeThermalStatusListener(mOnThermalStatusChangedListener);
        }
    }

    /**
     * Posts the current thermal status; also called when returning to foreground,
     * since changes are not reported while in background.
     */
    public void postThermalState() {
        // A no-op below Android Q, with the feature off, or when the PowerManager could not be
        // obtained.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (mCCEnable && (mPowerManager != null)) {
                int state = mPowerManager.getCurrentThermalStatus();
                GPMNativeHelper.postThermalStatus(state);
            }
        }
    }
}
