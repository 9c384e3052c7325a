package com.xiaomi.boostersdk;

/**
 * Stand-in for the Xiaomi booster SDK's system callback (a device service, absent here).
 */
public interface SystemCallback {

    void systemCallback(String key, String value);
}
