/*
 * Declares what every vendor bridge offers: a check that connects to the vendor service, game-data
 * updates as JSON, as a single key or as a map, SSP updates and reads, system data by VendorKey
 * with a default, and successor links that chain bridges together. The shown bridges connect in
 * checkVendorServer and then call checkSuccessor, so a check started at the head walks the whole
 * chain.
 */
package com.belmeno.mgpa.vendor;

import java.util.HashMap;

/**
 * One vendor game-service bridge, a link in the chain that VendorBridgeManager builds.
 */
public interface IVendorBridge {

    /**
     * Where the SDK's log goes when the host hands one in.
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

    void checkVendorServer();

    void updateGameInfo(String gameInfoJson);

    void updateGameInfo(int gameKey, String gameValue);

    void updateGameInfo(HashMap<Integer, String> map);

    void updateGameInfoToSSP(HashMap<Integer, String> gameInfoMap);

    void updateGameInfoToSSP(int gameKey, String gameValue);

    String getSystemData(VendorKey vendorKey, String defaultValue);

    String getSSPHardwareData();

    boolean isSSPAvailable();

    VendorErrCode isAvailable();

    /**
     * setSuccessor and getSuccessor hold the next link. checkSuccessor is what carries the check
     * on to it.
     */
    IVendorBridge getSuccessor();

    void setSuccessor(IVendorBridge successor);

    void checkSuccessor();

    VendorBridgeType getBridgeType();
}
