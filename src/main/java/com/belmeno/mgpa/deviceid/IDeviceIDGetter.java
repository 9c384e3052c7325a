/*
 * Groups two host-supplied interfaces. One receives log lines at three levels; the other answers
 * queries for brand and manufacturer.
 */
package com.belmeno.mgpa.deviceid;

/**
 * The device-ID module's hooks for its host.
 */
public interface IDeviceIDGetter {

    /**
     * Where the module's log goes when the host hands one in.
     */
    interface LogTool {

        void debug(String msg);

        void error(String msg);

        void print(String msg);
    }

    /**
     * Where brand and manufacturer come from when the host hands them in.
     */
    interface OSTool {

        String getBrand();

        String getManufacturer();
    }
}
