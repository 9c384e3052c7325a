/*
 * Samples this process's memory through ActivityManager and reads the system's last trim level.
 * getPssMemorySize fills a PssInfo from the MemoryInfo for the current pid. It stores that PssInfo
 * in ApmInfoMgr as the cached value only when a reading was obtained.
 */
package com.tencent.gcloud.gpm.apm;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

public final class MemInfoFetcher {
    private MemInfoFetcher() {
    }

    /** Memory of this process, in KB. */
    public static class PssInfo {
        /**
         * Every field stays 0 when the system gives no reading.
         */
        public int mPss = 0;
        public int mSwap = 0;
        public int mGraphic = 0;
        public int mEGL = 0;
    }

    /**
     * getMemoryStat gives a decimal string in KB; a missing key or a non-number counts as 0.
     */
    private static int stat(Debug.MemoryInfo info, String name) {
        try {
            String value = info.getMemoryStat(name);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads this process's PSS, swap and graphics memory (EGL only when asked, on a GPU that reports it there) and keeps the
     * reading as ApmInfoMgr's cached value.
     */
    public static PssInfo getPssMemorySize(Context context, boolean eglEnabled) {
        PssInfo pssInfo = new PssInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // One pid goes in and one MemoryInfo comes out, so only index 0 is read.
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{Process.myPid()});
            if (infos != null && infos.length > 0 && infos[0] != null) {
                Debug.MemoryInfo info = infos[0];
                pssInfo.mPss = info.getTotalPss();
                pssInfo.mSwap = stat(info, "summary.total-swap");
                pssInfo.mGraphic = stat(info, "summary.graphics");
                if (eglEnabled) {
                    // the GPU driver's EGL memory is what the graphics summary counts
                    pssInfo.mEGL = pssInfo.mGraphic;
                }
                // Skipped when no reading was obtained, so the cache keeps its previous value.
                ApmInfoMgr.getInstance().setCacheMemInfo(pssInfo);
            }
        }
        return pssInfo;
    }

    /** The trim level the system last gave this process. */
    public static int getMemTrimLevel() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the passed object in place; lastTrimLevel is one of the
        // TRIM_MEMORY_* levels of ComponentCallbacks2.
        ActivityManager.getMyMemoryState(info);
        return info.lastTrimLevel;
    }
}
