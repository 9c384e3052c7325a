/*
 * Receives callbacks from the GameServiceHelper in the gamelibnew package on behalf of a
 * SamsungNewVendorBridge. Result callbacks are only logged. System callbacks carry an integer
 * level, which is passed to the owner's listener as a string under VendorKey.TEMPERATURE_LEVEL.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorKey;
import com.samsung.android.game.gamelibnew.GameServiceHelper;

import java.util.Locale;

public final class SamsungNewGameListener implements GameServiceHelper.Listener {
    public final SamsungNewVendorBridge owner;

    public SamsungNewGameListener(SamsungNewVendorBridge owner) {
        this.owner = owner;
    }

    @Override
    public final void resultCallBack(int id, int callbackData) {
        LogUtil.debug(String.format(Locale.ENGLISH, "samsung callback data id: %d , result: %d", id, callbackData));
    }

    @Override
    public final void systemCallBack(int sTcl) {
        // The integer is passed on as its decimal text, so 2 becomes "2".
        owner.listener.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, String.valueOf(sTcl));
    }
}
