/*
 * Pairs each GameKey with the key name that this vendor's service expects. STRATEGY_CHECK has no
 * entry, so it has no name in this mapping.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;

/**
 * Key names of game data sent to Huawei's services.
 */
public enum HuaweiKeyMapping {
    SCENE("SceneID", GameKey.SCENE),
    FPS("FPS", GameKey.FPS),
    THREAD_TID("ThreadTid", GameKey.THREAD_TID);

    public final String keyName;
    public final GameKey gameKey;

    HuaweiKeyMapping(String keyName, GameKey gameKey) {
        this.keyName = keyName;
        this.gameKey = gameKey;
    }
}
