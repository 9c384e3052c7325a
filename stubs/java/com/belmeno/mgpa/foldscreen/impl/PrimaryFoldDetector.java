package com.belmeno.mgpa.foldscreen.impl;

import android.app.Activity;

/**
 * Stand-in for a vendor's fold-screen detector (a device part, absent here): unsupported, unless
 * a test's own call to setDevice says otherwise.
 */
public class PrimaryFoldDetector {

    private static volatile boolean sSupported;
    private static volatile int sFoldStatus = -1;

    public static void setDevice(boolean supported, int foldStatus) {
        sSupported = supported;
        sFoldStatus = foldStatus;
    }

    public static boolean isSupported() {
        return sSupported;
    }

    public static int getFoldStatus(Activity activity) {
        return sSupported ? sFoldStatus : -1;
    }
}
