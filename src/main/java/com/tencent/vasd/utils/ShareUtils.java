/*
 * Holds one shared ShareUtils with public QQ and WX share helpers.
 */
package com.tencent.vasd.utils;

import android.app.Activity;

import com.tencent.vasd.config.ScenesConfig;

public class ShareUtils {
    public ShareQQ shareQQ;
    public ShareWX shareWX;
    private static ShareUtils mInstance;
    /**
     * The instance is created on the first call and returned on every later call.
     */
    public static ShareUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ShareUtils();
        }
        return mInstance;
    }
    /**
     * The body is empty, so the fields remain as they are.
     */
    public void init(Activity activity1,int sceneID1,ScenesConfig scenesConfig){
    }
}
