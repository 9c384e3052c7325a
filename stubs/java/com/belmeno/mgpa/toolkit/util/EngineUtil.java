package com.belmeno.mgpa.toolkit.util;

import android.app.Activity;

/**
 * Stand-in for the game engine's side of the SDK (the engine is absent): it hands in no main
 * activity, so callers fall back to the launcher activity.
 */
public class EngineUtil {

    public static Activity getGameMainActivity() {
        return null;
    }
}
