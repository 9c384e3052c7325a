/*
 * Passes each thermal-control level from the booster SDK's GameBoosterEngineCallback to the owning
 * bridge's listener as decimal text under VendorKey.TEMPERATURE_LEVEL, so level 3 becomes "3".
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.xiaomi.boostersdk.GameBoosterEngineCallback;

public final class XiaomiThermalCallback implements GameBoosterEngineCallback {
    public final XiaomiVendorBridge owner;

    public XiaomiThermalCallback(XiaomiVendorBridge bridge) {
        this.owner = bridge;
    }

    @Override
    public final void onThermalControlChanged(int clevel) {
        owner.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, String.valueOf(clevel));
    }
}
