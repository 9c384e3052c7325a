package com.xiaomi.boostersdk;

/**
 * Stand-in for the Xiaomi booster SDK's thermal callback (a device service, absent here).
 */
public interface GameBoosterEngineCallback {

    void onThermalControlChanged(int level);
}
