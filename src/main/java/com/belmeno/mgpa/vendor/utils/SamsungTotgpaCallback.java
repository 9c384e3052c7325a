/*
 * Parses the JSON text delivered through the ToTGPACallback of the older gamelib GameServiceHelper
 * and passes one field's string value to the owner's listener under VendorKey.SPA_PERF_CONFIG.
 * Malformed JSON, or any exception thrown while forwarding, is caught and only logged at debug
 * level.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.samsung.android.game.gamelib.GameServiceHelper;

import org.json.JSONObject;

public final class SamsungTotgpaCallback implements GameServiceHelper.ToTGPACallback {
    public final SamsungVendorBridge owner;
    
    public SamsungTotgpaCallback(SamsungVendorBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void totgpa(String tString) {
        try {
            LogUtil.debug("samsung scenesdk: spa callback: %s", tString);
            JSONObject jsonObject = new JSONObject(tString);
            // An "rpic_set" field takes precedence. Only when it is absent is the field named by
            // SPA_PERF_CONFIG's own key string checked, and if neither exists nothing is
            // forwarded.
            if (jsonObject.has("rpic_set")) {
                owner.listener.onUpdatePhoneInfo(VendorKey.SPA_PERF_CONFIG, jsonObject.getString("rpic_set"));
            } else {
                VendorKey key = VendorKey.SPA_PERF_CONFIG;
                if (jsonObject.has(key.getKeyStr())) {
                    owner.listener.onUpdatePhoneInfo(key, jsonObject.getString(key.getKeyStr()));
                }
            }
        } catch (Exception e) {
            LogUtil.debug("samsung scenesdk: spa callback exception. ");
        }
    }
}
