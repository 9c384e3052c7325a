/*
 * Runs one runtime permission request described by an Intent and forwards the result to
 * MSDKPlatform, closing itself afterwards or on any bad input. handlerIntent reads the permission,
 * an optional seqID and an optional request code from the extras, adds coarse location when fine
 * location is asked for, and calls ActivityCompat.requestPermissions. onCreate and onNewIntent
 * both feed into it. onRequestPermissionsResult checks the code against the stored requestCode,
 * logs each pair, forwards the result and finishes.
 */
package com.syrotro.gcloud.msdk.pelronix.lbs;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback{

	public static final String INTENT_KEY_SEQ_ID = "seqID";
	public static final String INTENT_KEY_PERMISSION = "permission";
	public static final String INTENT_KEY_REQ_CODE = "requestCode";
	private final int DEFAULT_REQUEST_CODE = 1000000;
	private String seqID = "";
	/**
	 * Kept across onNewIntent, so an intent without the code extra reuses the previous value.
	 */
	private int requestCode = DEFAULT_REQUEST_CODE;

	public static Class<?> getClazz() {
		return PermissionActivity.class;
	}

	private void handlerIntent(Intent intent) {
		try {
			// With no permission extra there is nothing to ask, so the activity closes.
			if (intent != null && intent.hasExtra(INTENT_KEY_PERMISSION)) {
				if (intent.hasExtra(INTENT_KEY_SEQ_ID)) {
					seqID = intent.getStringExtra(INTENT_KEY_SEQ_ID);
				}
				String permission = intent.getStringExtra(INTENT_KEY_PERMISSION);
				MSDKLog.d(seqID, "request permission is ："+permission);
				if (TextUtils.isEmpty(permission)) {
					MSDKLog.e(seqID, "request permission is empty !");
					finish();
					return;
				}
				List<String> permissionList = new ArrayList<>();
				permissionList.add(permission);

				// For example, asking for ACCESS_FINE_LOCATION sends the pair FINE and COARSE in
				// one request.
				if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
					MSDKLog.d(seqID, "add fine coarse permission while request fine location !");
					permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
				}

				if (intent.hasExtra(INTENT_KEY_REQ_CODE)) {
					// The default applies only if the extra is present but not an int.
					requestCode = intent.getIntExtra(INTENT_KEY_REQ_CODE, DEFAULT_REQUEST_CODE);
				}
				ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), requestCode);
			} else {
				finish();
			}
		} catch (Exception e) {
			MSDKLog.e(seqID, "request permission error : " + e.getMessage());
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handlerIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handlerIntent(intent);
	}

	@Override
	@SuppressLint("Override")
	public void onRequestPermissionsResult(final int reqCode, final String[] permissions, final int[] grantResults) {
		MSDKLog.d(seqID, "onRequestPermissionsResult, requestCode : " + reqCode);
		// A result for another code is neither logged nor forwarded, but the activity still
		// finishes below.
		if (requestCode == reqCode) {
			if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
				MSDKLog.d(seqID, "permission is null");
				finish();
				return;
			}

            for (int i = 0; i < permissions.length; i++) {
                // The two arrays may differ in length, so logging stops at the shorter one.
                if (i >= grantResults.length) {
                    break;
                }
                String permission = permissions[i];
                int grantResult = grantResults[i];
                MSDKLog.d(seqID, "grant permission : " + permission + " grantResults : " + grantResult);
            }
			// Passes the stored code, which equals reqCode at this point.
			MSDKPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		finish();

	}
}
