/*
 * A static volatile holder, so a scene set on one thread is seen by all threads; clearing the
 * scene means setting null.
 */
package com.belmeno.mgpa.gradish;

/**
 * The game scene now showing, as the game reports it; null while no scene is active.
 */
public class GameSceneInfo {

    private static volatile String sScenesId;

    public static void setScenesId(String scenesId) {
        sScenesId = scenesId;
    }

    public static String getScenesId() {
        return sScenesId;
    }

    public static boolean isSceneActive() {
        return sScenesId != null;
    }
}
