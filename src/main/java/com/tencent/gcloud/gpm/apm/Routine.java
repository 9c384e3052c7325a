/*
 * Runs a sampling loop on its own thread that wakes about once a second and posts device metrics
 * to the native layer through GPMNativeHelper: PSS memory, battery, per-UID and total network
 * traffic, memory trim level and display refresh rate, and, with local settlement on, frame-rate
 * samples. Before each pass the loop blocks on three semaphores in turn, for the level mark, the
 * foreground state and the pause state, so sampling only proceeds while a level is marked, the app
 * is in foreground and the level is not paused. The mark, continue and foreground methods set the
 * volatile flags and release the matching semaphore to wake the loop. A per-run counter of passes
 * decides which metric is sampled on which pass. The frame-rate list is static, filled by the loop
 * and drained by getFpsList under the list's own lock.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.view.WindowManager;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.receiver.BatteryMgr;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/*
 There is only one thread to collect various information:
 1. PSS memory
 2. battery energy info
 3. netTraffic: upload and download info
 4. MemoryTrimLevel
 5. local frame rate
 6. display refresh rate
 */

public class Routine implements ActivityStatusChangedInterface, Runnable {
    private Context mContext;
    private volatile boolean mIsBackgroud;
    /**
     * This and the next four interval fields count loop passes, about one per second; zero turns
     * that metric off.
     */
    private int mPssIntervals;
    private int mBatterIntervals;
    private int mNetTrafficIntervals;
    private int mOomMemFactorIntervals;
    private int mFreshRateIntervals;
    private Semaphore mFbSem;//background <--> foreground
    private volatile boolean mIsLevelEnabled;
    private Semaphore mLevelMarkSem;//mark level and start sem for each scene
    /**
     * Set by markLevelPause and cleared by markLevelContinue, which also releases mLevelPauseSem
     * so a waiting loop rechecks it.
     */
    private volatile boolean mInPause = false;
    private Semaphore mLevelPauseSem;//pause and continue sem for each scene
    /**
     * Highest PSS fetched since run() began; markLevel does not reset it, only the start of run()
     * does.
     */
    private volatile int maxPSS;
    private boolean mEnabledBatterySaveMode = false;
    private boolean mEnableLocalSettle = false;
    private boolean mEnableBatteryEnergy = false;
    /**
     * Stays -1 when the package lookup fails, and then the per-UID traffic post is skipped.
     */
    private int mUid = -1;

    private volatile boolean mEnableEglPss = false;
    private String manu = "";
    private ThermalStatusMgr mThermalStatusMgr = null;

    /**
     * Static, so frame samples and previous-frame state are shared by every Routine instance.
     */
    private static List<Float> mFpsList = new ArrayList<Float>();
    /**
     * Zero in this field or the next means no previous sample yet, so no rate is computed on that
     * pass.
     */
    private static int mPreFrames = 0;
    private static long mPretimestamp = 0;


    /**
     * Copies intervals and feature switches from the strategy once; later strategy changes are not
     * seen, except EGL PSS through setEglPssEnable.
     */
    public Routine(Context context, APMCCStrategy strategy, String manu) {
        mPssIntervals = strategy.getPssIntervals();
        mBatterIntervals = strategy.getBatteryIntervals();
        mNetTrafficIntervals = strategy.getNetTrafficIntervals();
        mOomMemFactorIntervals = strategy.getOomMemFactorIntervals();
        mFreshRateIntervals = strategy.getFreshRateIntervals();
        mEnableEglPss = strategy.isFeatureEnabled("QUALCOMM_GFX");
        mEnableBatteryEnergy = strategy.isFeatureEnabled("BATTERY_ENERGY");

        mEnabledBatterySaveMode = strategy.isFeatureEnabled("BATTERY_SAVE_MODE");

        mContext = context;
        // ThermalStatusMgr is built only on Android Q or later; elsewhere the field stays null and
        // every thermal call below is skipped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            mThermalStatusMgr = new ThermalStatusMgr(mContext, strategy);
        }

        this.manu = manu;

        mIsBackgroud = false;
        mIsLevelEnabled = false;
        maxPSS = 0;
        mFbSem = new Semaphore(0);
        mLevelMarkSem = new Semaphore(0);
        mLevelPauseSem = new Semaphore(0);

        mEnableLocalSettle = strategy.isFeatureEnabled("LOCAL_SETTLE");
        if (mEnableLocalSettle){
            GPMLogger.v("local settlement enabled");
        } else {
            GPMLogger.v("local settlement disabled");
        }

        // The app's UID is needed for TrafficStats per-UID counters in run().
        PackageManager pkgManager = context.getPackageManager();
        if(pkgManager!=null){
            try {
                PackageInfo info = pkgManager.getPackageInfo(context.getPackageName(), 0);
                mUid = info.applicationInfo.uid;
            } catch (PackageManager.NameNotFoundException e) {
                GPMLogger.e("failed to get Uid");
            }
        }
    }

    /**
     * Copies and then clears the shared list in one locked step, so each sample is returned to
     * exactly one caller and none is lost to a concurrent add.
     */
    public static  List<Float> getFpsList(){
        List<Float> list = new ArrayList<Float>();
        synchronized(mFpsList){
            list.addAll(mFpsList);
            mFpsList.clear();
        }
        return list;
    }

    /**
     * Called only on the pass where second is 0, the first pass after run() starts, to post
     * battery-save mode, thermal state and network state once.
     */
    private void postInfoOnce() {
        if (mEnabledBatterySaveMode) {
            GPMNativeHelper.postBatterySaveMode(BatteryMgr.isBatterySaveMode(mContext, manu));
        }

        if (mThermalStatusMgr != null) {
            mThermalStatusMgr.postThermalState();
        }

        Pair<Integer, Boolean> cachedNetwork = NetworkUtil.getNetworkState(mContext);
        GPMNativeHelper.postNetworkState(cachedNetwork.getLeft(), cachedNetwork.getRight());
    }

    @Override
    public void backgroud() {
        mIsBackgroud = true;
        if (mThermalStatusMgr != null) {
            mThermalStatusMgr.backgroud();
        }
    }

    @Override
    public void foreground() {
        // Releases mFbSem only on a real background-to-foreground change, and rechecks
        // battery-save mode because it may have changed while away.
        if (mIsBackgroud) {
            mIsBackgroud = false;
            mFbSem.release();

            if (mEnabledBatterySaveMode) {
                GPMNativeHelper.postBatterySaveMode(BatteryMgr.isBatterySaveMode(mContext, manu));
            }
        }
        if (mThermalStatusMgr != null) {
            mThermalStatusMgr.foreground();
        }
    }

    public int getSceneMaxPss() {
        return maxPSS;
    }

    /**
     * Sets the flag before releasing, so the woken loop sees the flag true and leaves its wait.
     */
    public void markLevel() {
        mIsLevelEnabled = true;
        mLevelMarkSem.release();
    }

    public void markLevelContinue() {
        mInPause = false;
        mLevelPauseSem.release();
    }

    /**
     * Releases nothing; the loop finishes its current pass and blocks at the level check on the
     * next one.
     */
    public void markLevelFin() {
        mIsLevelEnabled = false;
    }

    public void markLevelPause() {
        mInPause = true;
    }

    @Override
    public void onDestroy() {
        if (mThermalStatusMgr != null) {
            mThermalStatusMgr.onDestroy();
        }
    }

    @Override
    public void run() {
        int second = 0;
        maxPSS = 0;
        MemInfoFetcher.PssInfo pss_info = new MemInfoFetcher.PssInfo();

        int curFreshrate = 0;

        for (; ; ) {
            if (mEnableLocalSettle){
                int curFrames = GPMNativeHelper.getNativeFrames();
                long curTimestamp = System.currentTimeMillis();

                // Skips the first sample and any pass where the frame count or clock did not move
                // forward. Example: 1000 frames before, 1060 now, 2000 ms apart gives 60 / 2.0 =
                // 30 fps; a sample taken after a long wait below spans the whole wait.
                if (mPreFrames != 0 && curFrames > mPreFrames && mPretimestamp != 0 && curTimestamp > mPretimestamp){
                    float fps = (float)(curFrames - mPreFrames)/((curTimestamp - mPretimestamp)/(float)1000);
                    synchronized(mFpsList){
                        mFpsList.add(fps);
                    }
                }

                mPreFrames = curFrames;
                mPretimestamp = curTimestamp;
            }


            // Each wait is a loop so the flag is rechecked after every wake-up or interrupt, and
            // extra permits cannot let it pass while the flag is still set.
            while (!mIsLevelEnabled) {
                try {
                    GPMLogger.i("level is not mark, wait");
                    mLevelMarkSem.acquire();
                    GPMLogger.i("level is marked, wakeup");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            while (mIsBackgroud) {
                try {
                    GPMLogger.i("Routine current state is background, wait");
                    mFbSem.acquire();
                    GPMLogger.i("Routine current state wakwup");
                } catch (InterruptedException e) {
                    GPMLogger.w("acquire mFbSem " + e.getMessage());
                }
            }
            while (mInPause) {
                try {
                    GPMLogger.i("level is pause, wait");
                    mLevelPauseSem.acquire();
                    GPMLogger.i("level is continue, wakeup");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (second == 0) {
                postInfoOnce();
            }

            /* collect Pss info intervally */
            if (mPssIntervals != 0 && ApmLocalStrategy.getInstance().CollectMem()) {
                // Fresh values are fetched only every mPssIntervals passes; on other passes the
                // last values are posted again, so native gets a value every pass. Example:
                // interval 5 fetches on passes 0, 5 and 10 and reposts on 1 to 4.
                if (second % mPssIntervals == 0) {
                    pss_info = MemInfoFetcher.getPssMemorySize(mContext, mEnableEglPss);
                    GPMNativeHelper.postPssValue(pss_info.mPss, pss_info.mGraphic, pss_info.mEGL, pss_info.mSwap);
                    if (pss_info.mPss > maxPSS)
                        maxPSS = pss_info.mPss;
                    GPMLogger.d("PSS SZ: " + pss_info.mPss);
                } else {
                    GPMNativeHelper.postPssValue(pss_info.mPss, pss_info.mGraphic, pss_info.mEGL, pss_info.mSwap);
                }
            }

            // Sampled only when the pass count is a multiple of the interval and the local
            // strategy allows power collection.
            if (mBatterIntervals != 0 && (second % mBatterIntervals == 0) && ApmLocalStrategy.getInstance().CollectPower()) {
                BatteryMgr.postBatteryInfoManual(mContext, mEnableBatteryEnergy);
            }

            if (mNetTrafficIntervals != 0 && (second % mNetTrafficIntervals == 0) && ApmLocalStrategy.getInstance().CollectNet()) {
                try {
                    /* flux: process level */
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P && mUid != -1) {
                        // Kind 1 carries this app's UID counters and needs Android P or later plus
                        // a known UID; kind 2 below carries device-wide totals.
                        GPMNativeHelper.postNetTraffic(1, TrafficStats.getUidTxBytes(mUid), TrafficStats.getUidTxPackets(mUid), TrafficStats.getUidRxBytes(mUid), TrafficStats.getUidRxPackets(mUid));
                    }
                    /* flux: all process */
                    GPMNativeHelper.postNetTraffic(2, TrafficStats.getTotalTxBytes(), TrafficStats.getTotalTxPackets(), TrafficStats.getTotalRxBytes(), TrafficStats.getTotalRxPackets());
                } catch (Exception e) {
                    GPMLogger.e("System error while get traffic stats");
                }
            }

            // Unlike the other metrics, the trim level is not gated by ApmLocalStrategy.
            if (mOomMemFactorIntervals != 0 && (second % mOomMemFactorIntervals == 0)) {
                GPMNativeHelper.postOomMemFactor(MemInfoFetcher.getMemTrimLevel());
            }

            // Same pattern as PSS: the rate is read every mFreshRateIntervals passes and reposted
            // otherwise; it stays 0 until a read succeeds, and a failed read keeps the previous
            // value.
            if (mFreshRateIntervals != 0) {
                if (second % mFreshRateIntervals == 0) {
                    try {
                        curFreshrate = (int) ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRefreshRate();
                    } catch (Exception e) {
                        GPMLogger.d(e.getMessage());
                    }
                }
                GPMNativeHelper.postFreshRate(curFreshrate);
            }

            /* increase time counter */
            ++second;

            try {
                // A one-second sleep sets the pace, so the intervals are approximate seconds and
                // drift by the time each pass takes.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Volatile, so the loop's next PSS fetch uses the new setting.
     */
    public void setEglPssEnable(boolean enable) {
        mEnableEglPss = enable;
    }

    /**
     * Starts a thread only when PSS, battery or traffic is enabled; refresh rate or trim level
     * alone do not start one, and each call starts another thread.
     */
    public void start() {
        if (mPssIntervals != 0 || mBatterIntervals != 0 || mNetTrafficIntervals != 0) {
            Thread routineThread = new Thread(this);
            routineThread.setName("APM-RoutineThread");
            routineThread.start();
        }
    }
}
