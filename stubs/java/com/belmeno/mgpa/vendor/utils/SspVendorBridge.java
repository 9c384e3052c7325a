package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorErrCode;

/**
 * Stand-in for the bridge to the vendor's SSP system service (a device service, absent here):
 * unavailable, unless a test's own call to setPresent says otherwise.
 */
public class SspVendorBridge extends VendorBridgeBase {

    private static volatile boolean sPresent;

    public static void setPresent(boolean present) {
        sPresent = present;
    }

    @Override
    public void checkVendorServer() {
        if (isAvailable() == VendorErrCode.SUCCESS) {
            VendorBridgeManager.setAvailableVendorBridge(this);
        }
        checkSuccessor();
    }

    @Override
    public VendorErrCode isAvailable() {
        return sPresent ? VendorErrCode.SUCCESS : VendorErrCode.FAILED;
    }
}
