/*
 * Process-wide registry of Scene objects keyed by scene ID. getCurActivity picks the scene's own
 * WebView activity when the scene uses a separate activity and one exists; otherwise it falls back
 * to the game activity that Scene holds.
 */
package com.tencent.vasd.h5ui;

import android.app.Activity;

import java.util.HashMap;

public class SceneManager {
    private static SceneManager mInstance;

    public HashMap<Integer, Scene> sceneMap = new HashMap<Integer, Scene>();


    public static SceneManager getInstance() {
        if (mInstance == null) {
            mInstance = new SceneManager();
        }
        return mInstance;
    }

    /**
     * The ID must be registered in sceneMap: an unknown ID gives a null scene and the field access
     * throws NullPointerException.
     */
    public Activity getCurActivity(int sceneID) {
        Scene scene = sceneMap.get(sceneID);
        Activity curActivity = null;
        if (scene.useSeparateActivity && scene.webViewActivity != null) {
            curActivity = scene.webViewActivity;
        }else{
            curActivity = Scene.getGameActivity();
        }
        return curActivity;
    }
}
