/*
 * Keeps battery percentage and temperature in static fields, fed by an ACTION_BATTERY_CHANGED
 * receiver that startBatteryListener registers at most once and stopBatteryListener removes. The
 * getters return -1 until a first reading and keep the last values after the listener stops.
 */
package com.tencent.gcloud.gpm.gem.base.sys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** Follows the battery level (percent) and temperature (tenths of °C) from its broadcasts. */
public final class BatteryListener {
    private static Context sContext = null;
    private static BroadcastReceiver sReceiver = null;
    private static volatile int sLevel = -1;
    private static volatile int sTemperature = -1;

    private BatteryListener() {
    }

    private static void update(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // Integer percentage, so level 45 on scale 50 gives 90. A missing level or a non-positive
        // scale gives -1 rather than dividing by zero.
        sLevel = (level < 0 || scale <= 0) ? -1 : level * 100 / scale;
        sTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
    }

    public static synchronized void startBatteryListener(Context context) {
        if (sReceiver != null) {
            return;
        }
        sContext = context.getApplicationContext();
        sReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                update(intent);
            }
        };
        // registerReceiver returns the current sticky battery intent, so applying it at once fills
        // both fields without waiting for the next change.
        Intent sticky = sContext.registerReceiver(sReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (sticky != null) {
            update(sticky);
        }
    }

    public static synchronized void stopBatteryListener() {
        if (sReceiver != null) {
            sContext.unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    public static int getLevel() {
        return sLevel;
    }

    public static int getTemperature() {
        return sTemperature;
    }
}
