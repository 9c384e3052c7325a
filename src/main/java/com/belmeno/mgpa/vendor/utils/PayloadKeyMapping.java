/*
 * Pairs GameKey constants with the JSON field names that VendorBridgeBase.getKeyName uses for the
 * bridge types in its first group; a key with no entry here stays as its decimal string.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;

/**
 * OPPO/三星/小米上报游戏数据时使用的key的mapping
 */
public enum PayloadKeyMapping{
    SCENEID("sceneId", GameKey.SCENE),
    /**
     * FPS上报为number类型
     */
    FPS("fps", GameKey.FPS),
    THREADTID("tid", GameKey.THREAD_TID)
    ;
    public final String keyName;
    public final GameKey gameKey;
    PayloadKeyMapping(String keyName, GameKey gameKey){
        this.keyName = keyName;
        this.gameKey = gameKey;
    }
}
