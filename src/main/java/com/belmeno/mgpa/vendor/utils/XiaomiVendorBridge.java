/*
 * Adapts the vendor's game booster engine to IVendorBridge. isSupported decides availability,
 * register connects with a system callback and a thermal callback, and sendGameInfo carries every
 * game-info update as JSON.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.xiaomi.boostersdk.GameBoosterEngine;

import java.util.HashMap;

/**
 * Bridge to Xiaomi's game booster service.
 */
public class XiaomiVendorBridge extends VendorBridgeBase {

    /**
     * Connects to the vendor service when it is there, then the chain goes on.
     */
    @Override
    public void checkVendorServer() {
        // register is tried only after isSupported said yes. A true result stores this bridge as
        // the available one.
        if (isAvailable() == VendorErrCode.SUCCESS
                && GameBoosterEngine.register(AppUtil.getAppContext(), new XiaomiSystemCallback(this), new XiaomiThermalCallback(this))) {
            VendorBridgeManager.setAvailableVendorBridge(this);
        }
        // Always passes the check on, connected or not, so the bridges after this one still run.
        checkSuccessor();
    }

    @Override
    public VendorErrCode isAvailable() {
        return GameBoosterEngine.isSupported(AppUtil.getAppContext()) ? VendorErrCode.SUCCESS : VendorErrCode.FAILED;
    }

    @Override
    public void updateGameInfo(String gameInfoJson) {
        // A false return is logged with the "xiaomi" type name and otherwise ignored.
        if (!GameBoosterEngine.sendGameInfo(gameInfoJson)) {
            LogUtil.debug("%s: game info not sent", getBridgeType().getName());
        }
    }

    @Override
    public void updateGameInfo(int gameKey, String gameValue) {
        // The single-key and map forms become JSON through inherited builders and share the string
        // form's sending and logging.
        updateGameInfo(buildPayload(gameKey, gameValue, getBridgeType()));
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> map) {
        updateGameInfo(buildGameInfoJson(map, getBridgeType()));
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.XIAOMI;
    }
}
