/*
 * Listens for a single location fix. On the first fix it unregisters itself, cancels the pending
 * timeout through finish(), and passes longitude and latitude to the caller's listener tagged
 * RET_SUCCESS_HAS_GPS_DATA. The finished flag and the handler and runnable pair tie it to the
 * timeout armed by MSDKPIXGpsHelper. The provider and status callbacks only log.
 */
package com.syrotro.gcloud.msdk.pelronix.lbs;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

public class MSDKPIXLocationListener implements LocationListener {

    private final MSDKPIXGpsListener msdkpixGpsListener;
    private final LocationManager locationManager;
    private final String mSeqID;
    /**
     * Stays null until armTimeout stores it, which is why finish() checks it first.
     */
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    /**
     * Set once and never reset, so the timeout is suppressed whichever of armTimeout and finish()
     * runs first.
     */
    private boolean finished;

    public MSDKPIXLocationListener(MSDKPIXGpsListener msdkpixGpsListener, LocationManager locationManager, String seqID) {
        this.locationManager = locationManager;
        this.msdkpixGpsListener = msdkpixGpsListener;
        this.mSeqID = seqID;
    }

    /**
     * Arms the request's timeout, unless the request already ended; {@link #finish} cancels it.
     */
    void armTimeout(Handler handler, Runnable runnable, long delayMs) {
        if (finished) {
            return;
        }
        timeoutHandler = handler;
        timeoutRunnable = runnable;
        handler.postDelayed(runnable, delayMs);
    }

    /** Ends the request: its timeout no longer fires. */
    void finish() {
        // The flag is set before cancelling, so an armTimeout that comes later also skips posting.
        finished = true;
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutRunnable);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        MSDKLog.d(mSeqID, "MSDKLocationListener onLocationChanged, Longitude ： " + location.getLongitude() + ", Latitude : " + location.getLatitude());
        // Unregistering first keeps a second fix from producing another onSuccess.
        this.locationManager.removeUpdates(this);
        finish();
        if (this.msdkpixGpsListener != null) {
            this.msdkpixGpsListener.onSuccess(mSeqID, MSDKPIXGpsHelper.RET_SUCCESS_HAS_GPS_DATA, location.getLongitude(), location.getLatitude());
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        // A disabled provider is only logged; the request keeps waiting for a fix or the timeout.
        MSDKLog.d(mSeqID, "MSDKLocationListener onProviderDisabled : " + provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        MSDKLog.d(mSeqID, "MSDKLocationListener onProviderEnabled : " + provider);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        MSDKLog.d(mSeqID, "MSDKLocationListener onStatusChanged : " + provider + " , " + status);
    }
}
