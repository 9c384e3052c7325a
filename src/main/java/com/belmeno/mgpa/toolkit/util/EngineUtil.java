/*
 * Holds the running game activity in one static field. GameActivity sets it on create and clears
 * it on destroy, and readers get null outside that span.
 */
package com.belmeno.mgpa.toolkit.util;

import android.app.Activity;

/**
 * The game engine's side of the SDK: the game's main activity while it runs (it sets itself on
 * create and clears itself on destroy), else null, so that callers fall back to the launcher.
 */
public class EngineUtil {
    /**
     * A strong static reference, so the activity stays reachable until it is cleared.
     */
    private static Activity gameMainActivity;

    public static void setGameMainActivity(Activity activity) {
        gameMainActivity = activity;
    }

    public static Activity getGameMainActivity() {
        return gameMainActivity;
    }
}
