/*
 * Pairs each GameKey with this vendor's lowercase key name. STRATEGY_CHECK has no entry here.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;

/**
 * Key names of game data sent to vivo's services.
 */
public enum VivoKeyMapping {
    SCENE("scene", GameKey.SCENE),
    FPS("fps", GameKey.FPS),
    THREAD_TID("tid", GameKey.THREAD_TID);

    public final String keyName;
    public final GameKey gameKey;

    VivoKeyMapping(String keyName, GameKey gameKey) {
        this.keyName = keyName;
        this.gameKey = gameKey;
    }
}
