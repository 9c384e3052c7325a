/*
 * Bridges Android lifecycle callbacks to native code: start, stop, resume and pause go straight to
 * native methods, while onCreate(Bundle) and onNewIntent turn the bundle into JSON, encode it as
 * UTF-8 and pass the bytes to the native onCreate(byte[]). The other callbacks do nothing.
 */
package com.syrotro.gcloud.msdk.pelronix.core.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.tools.CommonTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

public class LifeCycleNative implements ILifeCycle {
    @Override
    public native void onStart();

    @Override
    public native void onStop();

    @Override
    public native void onResume();

    @Override
    public native void onPause();

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent paramIntent) {
        // An intent without extras is dropped here, so the native onCreate is not called for it.
        if (paramIntent == null || paramIntent.getExtras() == null) {
            return;
        }
        byte[] jsonData = null;
        String jsonDataStr = "";
        try {
            jsonDataStr = CommonTools.bundleToJson(paramIntent.getExtras());
            jsonData = jsonDataStr.getBytes("UTF-8");
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
        }
        // If the JSON conversion or the UTF-8 encoding throws, jsonData stays null and the native
        // side receives null.
        onCreate(jsonData);
    }

    public native void onCreate(byte[] jsonDataBytes);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onCreate(Bundle bundle) {
        byte[] jsonData = null;
        String jsonDataStr = "";
        try {
            jsonDataStr = CommonTools.bundleToJson(bundle);
            jsonData = jsonDataStr.getBytes("UTF-8");
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
        }
        // Same conversion path as onNewIntent, but without a null check on the bundle before the
        // conversion.
        onCreate(jsonData);
    }

}
