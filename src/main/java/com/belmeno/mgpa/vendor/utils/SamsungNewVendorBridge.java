/*
 * Adapts the vendor's new game SDK to IVendorBridge. Availability and connection go through its
 * GameServiceHelper, and all three updateGameInfo forms end as one JSON string passed to
 * setGameInfo.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.samsung.android.game.gamelibnew.GameServiceHelper;

import java.util.HashMap;

/**
 * Bridge to Samsung's game service (new game SDK).
 */
public class SamsungNewVendorBridge extends VendorBridgeBase {

    /**
     * Connects to the vendor service when it is there, then the chain goes on.
     */
    @Override
    public void checkVendorServer() {
        // connect runs only when the service is available, because && stops at the first false. A
        // successful connect stores this bridge as the available one.
        if (isAvailable() == VendorErrCode.SUCCESS
                && GameServiceHelper.connect(AppUtil.getAppContext(), new SamsungNewGameListener(this), new SamsungNewTotgpaCallback(this))) {
            VendorBridgeManager.setAvailableVendorBridge(this);
        }
        // Runs whether or not this bridge connected, so the later bridges in the chain are still
        // checked.
        checkSuccessor();
    }

    @Override
    public VendorErrCode isAvailable() {
        return GameServiceHelper.isServiceAvailable(AppUtil.getAppContext()) ? VendorErrCode.SUCCESS : VendorErrCode.FAILED;
    }

    @Override
    public void updateGameInfo(String gameInfoJson) {
        // A refused update is only logged with this bridge's type name. Nothing is retried or
        // thrown.
        if (!GameServiceHelper.setGameInfo(gameInfoJson)) {
            LogUtil.debug("%s: game info not sent", getBridgeType().getName());
        }
    }

    @Override
    public void updateGameInfo(int gameKey, String gameValue) {
        // The key/value and map forms are turned into JSON by inherited helpers and sent through
        // the string form, so all three share its failure handling.
        updateGameInfo(buildPayload(gameKey, gameValue, getBridgeType()));
    }

    @Override
    public void updateGameInfo(HashMap<Integer, String> map) {
        updateGameInfo(buildGameInfoJson(map, getBridgeType()));
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.SAMSUNG_INTERNATIONAL;
    }
}
