/*
 * Estimates server time by pairing a server timestamp with the monotonic clock around a request:
 * call initStart before it and initEnd with the server's time after.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.os.SystemClock;

public class TimeUtils {
    private static boolean isInitStarted = false;
    private static boolean enable = false;
    private static long startTime;
    private static long endTime;
    private static long timeOffset;

    public static void initStart(){
        startTime = SystemClock.elapsedRealtime();
        isInitStarted = true;
    }

    public static void initEnd(long serverTime){
        if(isInitStarted){
            endTime = SystemClock.elapsedRealtime();
            // server time is assumed to correspond to the midpoint of the request
            timeOffset = serverTime - (startTime + endTime)/2;
            enable = true;
        }
        isInitStarted = false;
    }

    public static long currentTime(){
        long result ;

        if(enable){
            result = SystemClock.elapsedRealtime() + timeOffset;
        }else{
            // Until a paired initStart and initEnd succeed, the device wall clock is used.
            result = System.currentTimeMillis();
        }

        return result;
    }
}
