/*
 * Builds a fresh chain of four bridges for each check and runs the check from its head. The bridge
 * that last reported a connection is kept in a volatile static, where
 * getAvailableVendorBridgeAdapter reads it.
 */
package com.belmeno.mgpa.vendor;

import com.belmeno.mgpa.vendor.utils.PhoneInfoListener;
import com.belmeno.mgpa.vendor.utils.SamsungNewVendorBridge;
import com.belmeno.mgpa.vendor.utils.SamsungVendorBridge;
import com.belmeno.mgpa.vendor.utils.SspVendorBridge;
import com.belmeno.mgpa.vendor.utils.VendorBridgeBase;
import com.belmeno.mgpa.vendor.utils.XiaomiVendorBridge;

/**
 * Builds the chain of vendor bridges and keeps the one that connected.
 */
public class VendorBridgeManager {

    /**
     * volatile, so a bridge stored on one thread is seen by readers on another.
     */
    private static volatile IVendorBridge sAvailableBridge;

    /**
     * The bridge whose vendor service connected in the last check; null when none did.
     */
    public static IVendorBridge getAvailableVendorBridgeAdapter() {
        return sAvailableBridge;
    }

    public static void setAvailableVendorBridge(IVendorBridge bridge) {
        sAvailableBridge = bridge;
    }

    /**
     * The chain Samsung, Samsung new, Xiaomi, SSP, each bridge telling the same listener.
     */
    private static IVendorBridge buildChain(PhoneInfoListener listener) {
        VendorBridgeBase[] bridges = {
                new SamsungVendorBridge(), new SamsungNewVendorBridge(), new XiaomiVendorBridge(), new SspVendorBridge()
        };
        for (int i = 0; i < bridges.length; i++) {
            // Every bridge in the chain shares the one listener.
            bridges[i].listener = listener;
            if (i > 0) {
                // Links element i-1 to element i, so the chain runs 0 → 1 → 2 → 3 and no successor
                // is set on the last bridge.
                bridges[i - 1].setSuccessor(bridges[i]);
            }
        }
        return bridges[0];
    }

    /**
     * Walks a new chain: the first bridge whose service is there connects and sends its check
     * message; the listener hears onConnectFinished once either way.
     */
    public static IVendorBridge checkVendorServer(PhoneInfoListener listener) {
        // Cleared first, so a bridge from an earlier check is never returned when this walk
        // connects none.
        sAvailableBridge = null;
        buildChain(listener).checkVendorServer();
        // Returns whatever the walk had stored by the time checkVendorServer returned on this
        // thread.
        return sAvailableBridge;
    }
}
