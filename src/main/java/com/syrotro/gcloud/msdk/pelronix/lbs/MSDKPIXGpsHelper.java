/*
 * Runs a one-shot location request with a timeout on the activity's UI thread and reports the
 * first fix or an error through an MSDKPIXGpsListener. requestLocationUpdates wraps the caller's
 * listener in an MSDKPIXLocationListener and hands the UI thread two runnables in order: the first
 * registers that listener with the LocationManager, and the second creates a Handler and arms the
 * timeout through it. The two runnables run in the order given, so a failed registration calls
 * finish() first and the later armTimeout then posts nothing. gpsStatus is static and shared by
 * every request.
 */
package com.syrotro.gcloud.msdk.pelronix.lbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

public class MSDKPIXGpsHelper {

	/**
	 * Holds the last failure code and is written just before each onError call, which passes it
	 * on.
	 */
	private static int gpsStatus;
	/**
	 * Codes passed to onError; in this file only STATUS_EXCEPTION and STATUS_TIMEOUT are set.
	 */
	static final int STATUS_SUCCESS = 0;
	static final int STATUS_FAIL = 1;
	static final int STATUS_EXCEPTION = 2;
	static final int STATUS_DISABLED = 3;
	static final int STATUS_TIMEOUT = 4;

	/**
	 * The success and error sets reuse the values 0 and 1, so a code is read by the callback that
	 * carries it; onSuccess receives RET_SUCCESS_HAS_GPS_DATA.
	 */
	static final int RET_SUCCESS_NO_GPS_DATA = 0;
	static final int RET_SUCCESS_HAS_GPS_DATA = 1;
	static final int RET_ERROR_NOT_OPEN_GPS = 0;
	static final int RET_ERROR_GPS_TIMEOUT = 1;
	static final int RET_ERROR_NOT_OPEN_SWITCH = 2;
	static final int RET_ERROR_UNKNOWN = -1;


	/**
	 * minTime and minDistance go straight to LocationManager; gpsTimeout is the Handler delay in
	 * milliseconds.
	 */
	public static void requestLocationUpdates(final String seqID, final String provider, final long minTime, final float minDistance,
										final long gpsTimeout, final LocationListener locationListener, final MSDKPIXGpsListener lbsListener) {
		try {
			final LocationManager locationManager = (LocationManager) MSDKPlatform.getActivity().getSystemService(Context.LOCATION_SERVICE);
			final MSDKPIXLocationListener innerListener = new MSDKPIXLocationListener(lbsListener, locationManager, seqID);
			MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
				@Override
				@SuppressLint("MissingPermission")
				public void run() {
					try {
						// This call needs location permission; a failure here lands in the catch
						// below.
						locationManager.requestLocationUpdates(provider, minTime, minDistance, innerListener);
					} catch (Exception e) {
						MSDKLog.e(seqID, "requestLocationUpdates failed with error: " + e.getMessage());
						gpsStatus = STATUS_EXCEPTION;
						// Marking the request finished makes the timeout queued next a no-op.
						innerListener.finish();
						if (lbsListener != null) {
							lbsListener.onError(seqID, gpsStatus);
						}
					}
				}
			});

			MSDKPlatform.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						// The Handler binds to the UI thread's looper, so the timeout also runs
						// there.
						final Handler handler = new Handler();
						final Runnable runnable = new Runnable() {
							@Override
							public void run() {
								MSDKLog.d(seqID, "get GPS timeout !");
								gpsStatus = STATUS_TIMEOUT;
								locationManager.removeUpdates(innerListener);
								if (lbsListener != null) {
									lbsListener.onError(seqID, gpsStatus);
								}
								handler.removeCallbacks(this);
							}
						};

						// armTimeout does nothing if a fix arrived or registration failed first.
						innerListener.armTimeout(handler, runnable, gpsTimeout);
						MSDKLog.d(seqID, " set locating timeout : "+gpsTimeout+"ms");
					} catch (Exception e) {
						MSDKLog.e(seqID, "locating timeout process error : " + e.getMessage());
					}
				}
			});

		} catch (Exception e) {
			// Failures while getting the service or queueing the runnables are reported
			// synchronously as STATUS_EXCEPTION.
			MSDKLog.e(seqID,"requestLocationUpdates with error: " + e.getMessage());
			gpsStatus = STATUS_EXCEPTION;
			if (lbsListener != null) {
				lbsListener.onError(seqID, gpsStatus);
			}
		}
	}

}
