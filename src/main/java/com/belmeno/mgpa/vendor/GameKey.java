/*
 * Numbers each kind of game data. getKey gives the number, and the per-vendor key mappings refer
 * to these constants.
 */
package com.belmeno.mgpa.vendor;

/**
 * Kinds of game information sent to the vendor services, by their numeric key.
 */
public enum GameKey {
    SCENE(1),
    FPS(2),
    THREAD_TID(3),
    STRATEGY_CHECK(4);

    private final int key;

    GameKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
