/*
 * Turns key/value string callbacks from the booster SDK into listener updates. Keys that
 * VendorKey.getVendorKey recognises are passed on as the enum constant; a key it maps to UNKNOWN
 * is passed on as the raw string instead of being dropped.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.xiaomi.boostersdk.SystemCallback;

public final class XiaomiSystemCallback implements SystemCallback {
    public final XiaomiVendorBridge owner;

    public XiaomiSystemCallback(XiaomiVendorBridge bridge) {
        this.owner = bridge;
    }

    @Override
    public final void systemCallback(final String cKey, final String cVal) {
        try {
            LogUtil.debug("xiaomi system callback key %s  value: %s ", String.valueOf(cKey), cVal);
            VendorKey key = VendorKey.getVendorKey(cKey);
            if (key != VendorKey.UNKNOWN) {
                owner.listener.onUpdatePhoneInfo(key, cVal);
            } else {
                owner.listener.onUpdatePhoneInfo(cKey, cVal);
            }
        } catch (Exception cExp) {
            LogUtil.debug("xiaomi system callback exception.");
        }
    }
}
