/*
 * Registers one receiver for battery-changed broadcasts, sends each one to BatteryMgr.update, and
 * unregisters it in onDestroy. The background and foreground callbacks are left empty, so the
 * receiver stays live in both states.
 */
package com.tencent.gcloud.gpm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.gcloud.gpm.apm.ActivityStatusChangedInterface;
import com.tencent.gcloud.gpm.utils.GPMLogger;

/**
 * Keeps ApmInfoMgr's battery values current from the battery broadcasts, until the app ends.
 */
public class ReceiverMgr implements ActivityStatusChangedInterface {
    private Context mContext;
    private BroadcastReceiver mBatteryReceiver;

    public void registerStatusReceiver(Context context) {
        mContext = context;
        mBatteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                BatteryMgr.update(intent);
            }
        };
        try {
            // registerReceiver also returns the current sticky battery intent, so values are
            // filled at once rather than on the next change.
            Intent sticky = context.registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (sticky != null) {
                BatteryMgr.update(sticky);
            }
        } catch (Exception e) {
            GPMLogger.e("registerStatusReceiver: " + e.getMessage());
            // Clearing the field on failure keeps onDestroy from unregistering a receiver that was
            // never registered, which would throw IllegalArgumentException.
            mBatteryReceiver = null;
        }
    }

    @Override
    public void backgroud() {
    }

    @Override
    public void foreground() {
    }

    @Override
    public void onDestroy() {
        if (mBatteryReceiver != null) {
            mContext.unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
        }
    }
}
