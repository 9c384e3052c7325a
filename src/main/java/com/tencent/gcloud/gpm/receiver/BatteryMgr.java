/*
 * Reads battery state for the performance monitor and writes it into the shared ApmInfoMgr
 * singleton. update is the one place where a battery-changed intent becomes voltage, status and
 * temperature. Two paths feed it: postBatteryInfoManual reads the last sticky broadcast on demand,
 * and the receiver that ReceiverMgr registers passes each new broadcast. Current is read from
 * BatteryManager instead, and only when batteryEnergy asks for it.
 */
package com.tencent.gcloud.gpm.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.tencent.gcloud.gpm.apm.ApmInfoMgr;
import com.tencent.gcloud.gpm.utils.GPMLogger;

public final class BatteryMgr {
    private BatteryMgr() {
    }

    /** Instant battery current as the system gives it (sign and scale vary by device). */
    public static int getBatteryCurrent(Context context) {
        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // Returns 0 when the battery service is unavailable, so callers cannot tell that case from
        // a zero reading.
        return bm == null ? 0 : bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
    }

    public static boolean isBatterySaveMode(Context context, String manufacturer) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing power service counts as not in save mode; manufacturer only labels the debug
        // log line.
        boolean saveMode = pm != null && pm.isPowerSaveMode();
        GPMLogger.d("battery save mode (" + manufacturer + "): " + saveMode);
        return saveMode;
    }

    /** Takes voltage, charging state and temperature from a battery broadcast into ApmInfoMgr. */
    static void update(Intent battery) {
        ApmInfoMgr info = ApmInfoMgr.getInstance();
        info.setVoltage(battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));
        info.setStatus(battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0));
        int temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // Zero is the default for a missing extra, so the last stored temperature is kept rather
        // than overwritten; a true reading of 0 is dropped the same way. Voltage and status get 0
        // written.
        if (temperature != 0) {
            info.setBatteryTemp(temperature);
        }
    }

    /**
     * Reads the battery state now (and the current, with batteryEnergy) into ApmInfoMgr.
     */
    public static void postBatteryInfoManual(Context context, boolean batteryEnergy) {
        // Registering a null receiver registers nothing and only returns the current sticky
        // ACTION_BATTERY_CHANGED intent, or null when none has been sent yet.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            update(battery);
        }
        if (batteryEnergy) {
            ApmInfoMgr.getInstance().setCurrentNow(getBatteryCurrent(context));
        }
    }
}
