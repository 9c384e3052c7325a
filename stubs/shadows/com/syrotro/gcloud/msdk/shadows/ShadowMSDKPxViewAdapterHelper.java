// Stand-in for the MSDK native core's side of MSDKPxViewAdapterHelper (absent).
package com.syrotro.gcloud.msdk.shadows;

import com.syrotro.gcloud.msdk.pelronix.core.pxview.MSDKPxViewAdapterHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/** Keeps each PixUI view result that reaches native, one line each: method seq viewId code message. */
@Implements(MSDKPxViewAdapterHelper.class)
public class ShadowMSDKPxViewAdapterHelper {
    private static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected static void onPxViewCallback(String methodName, String serviceSeq, int viewId, int tipCode, String message) {
        RECEIVED.add(methodName + " " + serviceSeq + " " + viewId + " " + tipCode + " " + message);
    }

    /** The results that reached native so far. */
    public static List<String> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    @Resetter
    public static void reset() {
        RECEIVED.clear();
    }
}
