/*
 * Passes host activity lifecycle callbacks to MSDKPlatform. onCreate with an activity records it
 * as the current activity and then initializes the platform with it. Activity results, new intents
 * and permission results are logged and forwarded unchanged. The remaining callbacks, including
 * the Bundle-only onCreate overload, do nothing.
 */
package com.syrotro.gcloud.msdk.core.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.Arrays;

public class PluginMSDKLifecycle {

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MSDKLog.i("", "onActivityResult : requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
		MSDKPlatform.onActivityResult(requestCode, resultCode, data);
	}

	public void onStart() {
		
	}

	public void onRestart() {
		
	}

	public void onStop() {
		
	}

	public void onDestroy() {
		
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onCreate(Activity appActivity, Bundle savedInstanceState) {
		MSDKLog.i("", "onCreate, activity = " + appActivity);
		// The current activity is set before initialize is called, so both platform calls receive
		// the same activity.
		MSDKPlatform.setActivityCur(appActivity);
		MSDKPlatform.initialize(appActivity);
	}

	public void onCreate(Bundle bundle) {
		
	}

	public void onNewIntent(Intent intent){
		MSDKLog.i("", "onNewIntent : " + intent.toString());
		MSDKPlatform.onNewIntent(intent);
	}
	
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		// Arrays.toString renders a null array as "null", so this log line does not fail when
		// either array is null.
		MSDKLog.i("", "onRequestPermissionsResult " + "requestCode = " + requestCode + ", permissions : " + Arrays.toString(permissions)
				+ ", results : " + Arrays.toString(grantResults));

		MSDKPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
